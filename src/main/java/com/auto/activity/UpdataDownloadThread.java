/*
 * Checks for app updates and downloads them. The constructor reads the bundled version number from
 * R.xml.version with the pull parser. run loops forever: when Wi-Fi is active it fetches the
 * version XML from UPDATE_INFO_URL and parses it with SAX into a Version. It builds the local file
 * name from the download URL plus the new version number. When that version differs from the
 * bundled one, it waits for Wi-Fi in 5-minute steps, then downloads the file, or downloads it
 * again if a file of that name exists with a length different from the server's size. It then
 * sleeps one day before checking again. All state sits in public fields that run rewrites on each
 * pass.
 */
package com.auto.activity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.auto.bean.Version;
import com.auto.utils.FileUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpDownloader;
import com.auto.utils.VersionContentHandler;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

public class UpdataDownloadThread implements Runnable {


	public java.lang.String UPDATE_INFO_URL = "http://www.autoapp.example/version.xml";
	public java.lang.String DOWNLOAD_PATH = "autoapp";
	/**
	 * Kept across passes, so a pass without Wi-Fi or with a failed fetch still acts on the last
	 * version found.
	 */
	public java.lang.String newVersionNum = null;
	public android.content.Context context = null;
	public java.lang.String downURL = "";
	
	public boolean isUseWifi = false;
	public HttpDownloader downloader = null;
	
	public Version version; 
	public String pastVersionNum;
	public String soft_name = null;
	public Version localVersion;
	FileUtils fileUtil;
	
    public UpdataDownloadThread(Context context)
    {
    	downloader = new HttpDownloader();
    	
    	this.context = context;
    	// The bundled version is read once, and every later check compares against it.
    	XmlResourceParser localXml = context.getResources().getXml(R.xml.version);   
        localVersion = parseXml(localXml);   
        pastVersionNum = localVersion.getVersionNum();  
        Thread updateThread = new Thread();
        
        updateThread.start();
    }
	@Override  
    public void run() {  
  
        while( true )  
        {  
        	isUseWifi = GeneralHelper.isWiFiActive(context);
        	if(isUseWifi)
        	{
        		String vsersionXml = downloader.download(UPDATE_INFO_URL);
            	version = parse(vsersionXml);
            	if (version!=null)
                {
                    newVersionNum= version.getVersionNum();
                    downURL = version.getDownloadUrl();

        			// Example: downURL ".../app.apk" with version "2.1" gives fileEx "apk", fileNa
        			// "app" and soft_name "app2.1.apk".
        			String fileEx = downURL.substring(downURL.lastIndexOf(".") + 1, downURL.length()).toLowerCase();
        			String fileNa = downURL.substring(downURL.lastIndexOf("/") + 1, downURL.lastIndexOf("."));
        			
        			soft_name = fileNa + newVersionNum + "."+fileEx;
                }	
        	}
            // Any string difference triggers a download, not only a higher number; "1.0" against
            // "0.9" or "1.1" both qualify.
            if(newVersionNum!=null && !pastVersionNum.equals(newVersionNum))  
            {  
            	boolean flag = true;  
            	// flag is cleared only after a pass with Wi-Fi; without it the loop checks again
            	// every 300000 ms (5 minutes). The sleep also runs once after the download.
            	while( flag )  
            	{  
            		if(GeneralHelper.isWiFiActive(context))  
            		{  
            			
            			// A file with the same versioned name may be a partial earlier download,
            			// so its size is checked before reuse.
            			if (FileUtils.isFileExist(DOWNLOAD_PATH + File.separator + soft_name))
                   		{
            				//计算
                   			double localSize = 0;
                   			File localFile = null;
                   			try 
                   			{
                   				localFile = FileUtils.creatSDFile(soft_name,DOWNLOAD_PATH);
                   				localSize = localFile.length();
            				}
            				catch (IOException e) 
            				{
            					e.printStackTrace();
            				} 
                   			
                   			// The server size is compared with the local length; if they are
                   			// equal, the existing file is kept and nothing is downloaded.
                   			double fileSize = downloader.getFileSize(downURL);
                   			
                   			System.out.println("localSize" + " --------->" +localSize);
                   			if (localSize!=fileSize)
                   			{
                   				delFile(localFile);
                   				downloader.downFile(downURL,DOWNLOAD_PATH,soft_name);
                   			}
                   		}
            			else
            			{
            				downloader.downFile(downURL,DOWNLOAD_PATH,soft_name);
            			}
            			flag = false;  
            		}  
            		try {  
            			Thread.sleep( 300000);  
            		} 
            		catch (InterruptedException e) 
            		{  
            			BaseActivity.exceptionHandler(e);
            		}   
            	} // while   
            	
            }	
            try 
            {  
            	// 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int.
            	Thread.sleep(  24 * 60 * 60 * 1000 );  
            } 
            catch (InterruptedException e) 
            {  
            	BaseActivity.exceptionHandler(e);
            } 

        } 
      
    }
    
    /**
     * Parses the fetched XML with SAX through VersionContentHandler; any exception is reported and
     * null is returned, which makes run skip the version update.
     */
    private Version parse( String xml  )
    {    	
    	SAXParserFactory spf = SAXParserFactory.newInstance();  
    	Version version = null;
    	VersionContentHandler versionHandler = new VersionContentHandler();
    	try 
    	{
    		SAXParser sp = spf.newSAXParser();
    		XMLReader xr = sp.getXMLReader();
    		// 不加载外部实体
    		xr.setEntityResolver(new EntityResolver() {
    			@Override
    			public InputSource resolveEntity(String publicId, String systemId) {
    				// Any external entity is resolved to empty input, so parsing never loads
    				// outside content.
    				return new InputSource(new StringReader(""));
    			}
    		});
    			//设置自定义的解析器
    		xr.setContentHandler(versionHandler);
    		xr.parse(new InputSource(new StringReader(xml)));
    			  //解析到的内容可以在这个对象中得到
    		version = versionHandler.getVersion();
    	} 
    	catch (Exception e) 
    	{
    		BaseActivity.exceptionHandler(e);
    	}
    	return version;
    }
    
    /**
     * Walks the bundled XML with the pull parser: the root tag at depth 1 is skipped, each depth-2
     * tag name is remembered in tag_temp, and text events are applied to the Version against that
     * name.
     */
    private Version parseXml(XmlResourceParser xml)
    {   
    	Version version_temp = null;
    	String tag_temp="";  
        //当前的节点类型   
        int evtType=0;   
        try 
        {  
            while ((evtType=xml.next()) != XmlPullParser.END_DOCUMENT)   
            {   
                switch(evtType)   
                {   
                    // 文档开始   
                    case XmlPullParser.START_DOCUMENT: 
                    	// The Version exists only once START_DOCUMENT is seen, and the text cases
                    	// below write into it.
                    	version_temp = new Version();//版本实体类   
                        break;   
                    // 标签开始   
                    case XmlPullParser.START_TAG:   
                        //根节点不记录标签名
                    	switch( xml.getDepth() )
                    	{
                    		case 1:
                				break;
                    		case 2:
                    			tag_temp = xml.getName();
                    			break;
                    		default:
                    			break;
                    	}
                    	
                        break;   
                    case XmlPullParser.END_TAG:  
                        break;   
                    case XmlPullParser.TEXT:      
                        
                        if( "versionNum".equals(tag_temp))
                		{
                			version_temp.setVersionNum( xml.getText());
                		}
                        else
                        if( "size".equals(tag_temp))
                		{
                			version_temp.setSize( xml.getText());
                		}
                        else
                        if( "updateTime".equals(tag_temp))
                		{
                			version_temp.setUpdateTime( xml.getText());
                		}
                        else
                    	if( "describe".equals(tag_temp))
                		{
                			version_temp.setDescribe( xml.getText());
                		}
                    	version_temp.setSize( xml.getText());
                    	version_temp.setUpdateTime( xml.getText());
                    	version_temp.setDescribe( xml.getText());
                    	
                        break;   
                } //switch
            } //while
        }//try   
        catch (Exception e)   
        {   
        	BaseActivity.exceptionHandler(e); 
        }   
        return version_temp;   
    }
    
    /**
     * Does nothing when the file is already gone.
     */
    private void delFile(File file)
    {
    	if (file.exists()) 
    	{
			file.delete();
		}
    }

}
