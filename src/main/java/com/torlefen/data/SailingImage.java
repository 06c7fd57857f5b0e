/*
 * Fills the fields from a comma-separated record. It fails under three fields or when the MD5
 * field isn't 32 characters, and fields assigned before that check stay changed.
 */
package com.torlefen.data;

public class SailingImage {
//原始文件名,URL,MD5
	public String originFileName="";
	public String url="";
	public String md5="";
	public int length=-1;
	
	public Boolean parse(String str){
		String[] ar=str.split(",");
		if(ar.length<3)
			return false;
		originFileName=ar[0];
		url=ar[1];
		md5=ar[2];
		if(md5.length()!=32)
			return false;
		if(ar.length>3)
			length=DataTypeConv.ToInt(ar[3],-1);
		return true;
	}
	
	/**
	 * Cuts after the last backslash, colon or slash, e.g. C:\pics\a.png gives a.png and ext png.
	 */
	public String fileName(){
		int s1=originFileName.lastIndexOf("\\");
		int s2=originFileName.lastIndexOf(":");
		int s3=originFileName.lastIndexOf("/");
		if(s2>s1)s1=s2;
		if(s3>s1)s1=s3;
		return s1==-1?originFileName:originFileName.substring(s1+1);
	}
	
	public String ext(){
		int s1=fileName().lastIndexOf(".");
		return s1==-1?"":fileName().substring(s1+1);
	}
	
}
