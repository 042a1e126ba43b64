// Stand-in for the Baidu map SDK's address parts of a geocode result.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {

	public String province;
	public String city;
	public String district;
	public String street;
}
