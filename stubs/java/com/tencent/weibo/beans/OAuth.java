// Stand-in for the Tencent Weibo SDK's OAuth 1.0 state (com.tencent.weibo.beans.OAuth): the callback, the token and secret, the verifier.
package com.tencent.weibo.beans;

public class OAuth {

	/** Where the authorize page sends the user back, with oauth_token and oauth_verifier. */
	private String oauth_callback;
	/** The request token after requestToken, the access token after accessToken. */
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;

	public OAuth(String oauth_callback) {
		this.oauth_callback = oauth_callback;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}
}
