/*
 * Builds form-encoded request bodies, posts them to three fixed HTTP endpoints, and returns each
 * response body as one string. The public builders for card confirmation, card receipt, card
 * query, weather and version lookups assemble a key=value&... body. Each builder hands its body to
 * a posting method, and the posting methods differ only in target URL and in the charsets used to
 * write the body and read the reply. Every posting method uses the shared static timeout, joins
 * reply lines without separators, and turns any exception into an error JSON string instead of
 * throwing, so callers always get a string back.
 */
package com.norlador.util;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;

public class WebserviceUtils {
	
	/**
	 * Milliseconds, applied separately as the connect timeout and the read timeout, so one call
	 * may wait 7 s to connect and then up to 7 s for each blocking read.
	 */
	static int timeout = 7000;
	
	/**
	 * Target of GetJson, which both version lookups use.
	 */
	public static String json_Url = "http://www.vendor.example/ParkProject/GetUpcomingEvents";
	
	/**
	 * Target of HttpPostFunc, used by getWeather.
	 */
	public static String serverUrl = "http://web.vendor.example:8083/axis2/servlet/WirelessInterface";
	/**
	 * Shared target of all three card posting methods.
	 */
	public static String CardUrl = "http://www.vendor.example/WXCDIF/CardAgent";

	// 表单参数按 utf-8 编码，null 写作 "null"
	static String encode(String value) {
		try {
			// Example: "a b&c" becomes "a+b%26c", so the value cannot split the &-separated field
			// list.
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Posts the body to json_Url and decodes the reply as UTF-8. The writer is given no charset,
	 * so the body goes out in the platform default charset.
	 */
	public static String GetJson(String json){
			
        String receiveString = "";
        OutputStreamWriter wt = null;
        BufferedReader reader = null;
        try {
			URL url = new URL(json_Url);
			URLConnection conn = url.openConnection();
			// Enabling output makes the connection send a body, and for HTTP this turns the
			// request into a POST.
			conn.setDoOutput(true);
			
	        conn.setReadTimeout(timeout);// 设置超时时间
	        conn.setConnectTimeout(timeout);

			wt = new OutputStreamWriter(conn.getOutputStream());						
			wt.write(json);
			wt.flush();
			// Closing completes the request body before the reply is requested. Nulling wt keeps
			// the finally block from closing it a second time.
			wt.close();
			wt = null;
			
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream(), "utf-8"));
			
			String line = "";
			// readLine drops line terminators, so a reply of "a", newline, "b" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				receiveString += line ;
			}
			
			reader.close();
			reader = null;
			
		} catch (Exception e) {
			// Any failure becomes a fixed error JSON with the exception message as retExplain, so
			// the method never throws. This includes a connect or read timeout and an error
			// status, which getInputStream reports as an IOException.
			receiveString="{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
		}finally{
			// A stream is still non-null here only when the try block failed before clearing it.
			// Errors from closing are ignored.
			try{
			if(wt!=null){
				wt.close();
				}
			if(reader!=null){
				reader.close();
			}
			}catch(Exception e){}
			
		}
		return receiveString;
	}	
	
	// post请求
		public  static String HttpPostFunc(String json){
	        // Targets serverUrl, writes the body as UTF-8 and decodes the reply as GB2312;
	        // otherwise it follows the same steps as GetJson.
	        String receiveString = "";
	        OutputStreamWriter wt = null;
	        BufferedReader reader = null;
	        try {
				URL url = new URL(serverUrl);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);	
				
		        conn.setReadTimeout(timeout);// 设置超时时间		        
		        conn.setConnectTimeout(timeout);
		        
				wt = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
				wt.write(json);
				wt.flush();
				wt.close();
				wt = null;
				
				reader = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "GB2312"));
				
				String line = "";
				while ((line = reader.readLine()) != null) {
					receiveString += line ;
				}			
				
				reader.close();
				reader = null;
			} catch (Exception e) {
				receiveString="{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
				// Returning here skips the logging below, so only successful replies are printed.
				return receiveString;
			}finally{
				try{
				if(wt!=null){
					wt.close();
					}
				if(reader!=null){
					reader.close();
				}
				}catch(Exception e){}
				
			}
			System.out.println("!!!!!!!!!!!    receiveString"+receiveString);
				return receiveString;
	}
	
	public  static String httpPostFunc_confirm_Receive(String json){
		
        // Posts to CardUrl with the body in the platform default charset and the reply read as
        // GB2312. Its steps match httpPostFunc_Receive and httpPostFunc_Query_User_Card.
        String receiveString = "";
        OutputStreamWriter wt = null;
        BufferedReader reader = null;
        try {
			URL url = new URL(CardUrl);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);	
			
	        conn.setReadTimeout(timeout);// 设置超时时间		        
	        conn.setConnectTimeout(timeout);
	        
			wt = new OutputStreamWriter(conn.getOutputStream());
			wt.write(json);
			wt.flush();
			wt.close();
			wt = null;
			
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream(), "GB2312"));
			
			String line = "";
			while ((line = reader.readLine()) != null) {
				receiveString += line ;
			}			
			
			reader.close();
			reader = null;
		} catch (Exception e) {
			receiveString="{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
			return receiveString;
		}finally{
			try{
			if(wt!=null){
				wt.close();
				}
			if(reader!=null){
				reader.close();
			}
			}catch(Exception e){}
			
		}
		System.out.println("!!!!!!!!!!!    receiveString"+receiveString);
			return receiveString;		
		
		
	}

	
	public  static String httpPostFunc_Receive(String json){
		
        // Same exchange as httpPostFunc_confirm_Receive; Card_Receive is its caller.
        String receiveString = "";
        OutputStreamWriter wt = null;
        BufferedReader reader = null;
        try {
			URL url = new URL(CardUrl);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);	
			
	        conn.setReadTimeout(timeout);// 设置超时时间		        
	        conn.setConnectTimeout(timeout);
		        
			wt = new OutputStreamWriter(conn.getOutputStream());
			wt.write(json);
			wt.flush();
			wt.close();
			wt = null;
			
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream(), "GB2312"));
			
			String line = "";
			while ((line = reader.readLine()) != null) {
				receiveString += line ;
			}			
			
			reader.close();
			reader = null;
		} catch (Exception e) {
			receiveString="{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
			return receiveString;
		}finally{
			try{
			if(wt!=null){
				wt.close();
				}
			if(reader!=null){
				reader.close();
			}
			}catch(Exception e){}
			
		}
		System.out.println("!!!!!!!!!!!    receiveString"+receiveString);
			return receiveString;		
		
		
	}
	
	// 确认领取卡券
	public static String Card_confirm_Receive (String Func,String Mark,String RandomNo,String CardSerialNo){
		System.out.println("3456--2---确认领取mark"+"-----:"+ Mark);	
		System.out.println("3456--2---确认领取randomNo"+"-----:"+ RandomNo);
		System.out.println("3456--2---确认领取CardSerialNo"+"-----:"+ CardSerialNo);				
		// Only CardSerialNo passes through encode, and Func, Mark and RandomNo are appended as
		// given. Example: f, m, 1 and "A B" give func=f&mark=m&randomNo=1&CardSerialNo=A+B.
		StringBuffer job=new StringBuffer();
		job.append("func=");
		job.append(Func);
		job.append("&mark=");
		job.append(Mark);
		job.append("&randomNo=");
		job.append(RandomNo);
		job.append("&CardSerialNo=");
		job.append(encode(CardSerialNo));
		
		String getReturn = httpPostFunc_confirm_Receive(job.toString());
		return getReturn;
	
	}
		
	// 领取优惠卷
	public static String Card_Receive(String Func,String Mark,String RandomNo,String CardId ,String GetMan){			
		System.out.println("3456--2--领取卡卷CardId"+"-----:"+ CardId);
		System.out.println("3456--2--领取卡卷mark"+"-----:"+ Mark);
		System.out.println("3456--2--领取卡卷randomNo"+"-----:"+ RandomNo);				
		System.out.println("3456--2--领取卡卷GetMan"+"-----:"+ GetMan);				
		// CardId and GetMan are encoded, while Func, Mark and RandomNo go in unchanged.
		StringBuffer job=new StringBuffer();
		job.append("func=");
		job.append(Func);
		job.append("&mark=");
		job.append(Mark);
		job.append("&randomNo=");
		job.append(RandomNo);
		job.append("&CardId=");
		job.append(encode(CardId));
		job.append("&GetMan=");
		job.append(encode(GetMan));
		
		String getReturn = httpPostFunc_Receive(job.toString());
		return getReturn;
	
	}
	// 查询用户当前拥有的卡卷
	public static String Query_User_Card(String Func,String Mark,String RandomNo,String Type,String GetMan){	
		System.out.println("5678--2---察看用户当前拥有的卡券mark"+"-----:"+ Mark);
		System.out.println("5678--2---察看用户当前拥有的卡券randomNo"+"-----:"+ RandomNo);
		System.out.println("5678--2---察看用户当前拥有的卡券TYPE"+"-----:"+ Type);				
		System.out.println("5678--2---察看用户当前拥有的卡券IMEI"+"-----:"+ GetMan);				
		// The value logged as IMEI above is sent under the GetMan key. Type and GetMan are
		// encoded, and the first three fields are not.
		StringBuffer job=new StringBuffer();
		job.append("func=");
		job.append(Func);
		job.append("&mark=");
		job.append(Mark);		
		job.append("&randomNo=");
		job.append(RandomNo);
		job.append("&Type=");
		job.append(encode(Type));
		job.append("&GetMan=");
		job.append(encode(GetMan));
		
		String getReturn = httpPostFunc_Query_User_Card(job.toString());
		return getReturn;
	
	}

public  static String httpPostFunc_Query_User_Card(String json){
		
        // Same exchange as the other card posting methods, against CardUrl.
        String receiveString = "";
        OutputStreamWriter wt = null;
        BufferedReader reader = null;
        try {
			URL url = new URL(CardUrl);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);	
			
	        conn.setReadTimeout(timeout);// 设置超时时间		        
	        conn.setConnectTimeout(timeout);
	        
			wt = new OutputStreamWriter(conn.getOutputStream());
			wt.write(json);
			wt.flush();
			wt.close();
			wt = null;		
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream(), "GB2312"));
			
			String line = "";
			while ((line = reader.readLine()) != null) {
				receiveString += line ;
			}			
			
			reader.close();
			reader = null;
		} catch (Exception e) {
			receiveString="{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
			return receiveString;
		}finally{
			try{
			if(wt!=null){
				wt.close();
				}
			if(reader!=null){
				reader.close();
			}
			}catch(Exception e){}
			
		}
		System.out.println("!!!!!!!!!!!    receiveString"+receiveString);
			return receiveString;
}
		
	/*
	 * 返回某个景点的天气 
	 */
	public static String getWeather (String spotName){
		// The func value is fixed, so the encoded spotName is the only field the caller supplies.
		StringBuffer job = new StringBuffer();						
		job.append("func=getWeatherOfBeautySportWithSpotName");				
		job.append("&spotName=");
		job.append(encode(spotName));		
		String getReturn = HttpPostFunc(job.toString());
		return getReturn;		
	}
	
	
	
	/* 返回现有的数据的名称和版本号
	*/
	public static String getXiHuTeSheZhiWuVersion(){
		// Sends the same body as getVersionAndDataInfos("XiHuTeSheZhiWu").
		StringBuffer job=new StringBuffer();
		job.append("selectName=XiHuTeSheZhiWu");					
		String getReturn = GetJson(job.toString());
		return getReturn;		
	}
	
	/* 返回现有的数据的名称和版本号
	*/
	public static String getVersionAndDataInfos(String selectName){
		StringBuffer job=new StringBuffer();
		// selectName does not pass through encode, so it is sent exactly as given.
		job.append("selectName=" + selectName);					
		String getReturn = GetJson(job.toString());
		return getReturn;		
	}

	
	
}
