/*
 * Turns a restricted JSON text into a tree of SJson nodes and writes the tree back as text.
 * Parse(String) runs PreDeal to check the characters and split them into tokens. Parse(ArrayList)
 * then builds this node from those tokens, recursing with a new node for each nested object or
 * array. A node is an Array with children in m_array, a Normal object with keyed children in
 * m_map, or a Data leaf whose text is m_value.
 */
package com.torlefen.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SJson {

    public enum JsonType {
    	/**
    	 * 这种对象的说明是个数组,如[{"A":1},{"B":1}]
    	 */
    	Array,
        /**
         * 这种对象的说明是个内数组,如{"A":1,"B":1}
         */
        Normal,
        /**
         * 这种对象是数据
         */
        Data
    }
    
    static SJson Empty=new SJson();
       
    String                      m_value      = "";
    String                      m_errorMessage = "";
    ArrayList<SJson>            m_array      = new ArrayList<SJson>();
    HashMap<String, SJson>      m_map        = new HashMap<String, SJson>();
    JsonType m_type                          = JsonType.Data;

    public SJson() {
    	
    }
    
    public SJson(JsonType type){
    	m_type=type;
    }
    
    public SJson(String value){
    	m_type=JsonType.Data;
    	m_value=value;
    }

    public String getErrorMessage(){
    	return m_errorMessage;
    }

    public JsonType type(){
    	return m_type;
    }
        
    /**
     * Tokenizes in one pass. Quoted text becomes one token holding its content without the quotes,
     * each of [ ] { } : , becomes a one-character token, and whitespace outside quotes is dropped.
     * After a punctuation mark, _mustCh lists the characters allowed next, and any other character
     * fails with its index. An unquoted value such as a number fails in the switch. Example:
     * {"A":"1"} gives the tokens { A : 1 }.
     */
    boolean PreDeal(String jsonStr,ArrayList<String> datas){
    	boolean _in=false;
    	boolean _any=false;
    	char[] _mustCh=new char[5];
    	int sPos=0;
    	// Sized to the whole input, so the longest string content always fits; sPos restarts at
    	// each opening quote.
    	char[] pBuffer=new char[jsonStr.length()];
    	for(int i=0;i<jsonStr.length();i++){
    		char ch=jsonStr.charAt(i);
    		if(_in){
    			// A string ends only at the same quote kind that opened it. A backslash is dropped
    			// and makes the next character literal, so \" keeps a quote inside the string and
    			// \n yields a plain n.
    			if(!_any&&_mustCh[0]==ch){
    				datas.add(new String(pBuffer,0,sPos));
    				_in=false;
    				_mustCh[0]=0;
    			}
    			else if(!_any&&ch=='\\') 
					_any=true;
    			else{
    				_any=false;
    				pBuffer[sPos++]=ch;
    			}
    			
    		}
    		else if((!_in&&ch==' ')||ch=='\t'||ch=='\n'||ch=='\r')
    			continue;
    		else{
    			// Slot 0 is zero only at the start or after a closing quote, and then every slot
    			// is zero, so any punctuation may come next.
    			if(_mustCh[0]>0){
    				//如果下一个字符和后面的字符不匹配
    				int j;
    				for(j=0;j<5;j++)
    					if(_mustCh[j]==ch)break;
    				if(j==5){
    					m_errorMessage=String.format("第%1$d个字符必须是%2$c,现在是%3$c",i,_mustCh[0],ch);
	    				return false;
    				}else{
    					for(j=0;j<5;j++)_mustCh[j]=0;
    				}
    			}
    			
    			switch (ch) {
    			case '"':
    				_mustCh[0]='"';
    				_in=true;
    				sPos=0;
    				break;
    			case '\'':
    				_mustCh[0]='\'';
    				_in=true;
    				sPos=0;
    				break;
    			case '[':
    				_mustCh[0]='[';
    				_mustCh[1]='{';
    				_mustCh[2]=']';
    				break;
    			case ']':
    				_mustCh[0]=']';
    				_mustCh[1]=',';
    				_mustCh[2]='}';
    				break;
    			case '}':
    				_mustCh[0]=',';
    				_mustCh[1]='}';
    				_mustCh[2]=']';
    				break;
    			case '{':
    				_mustCh[0]='"';
    				_mustCh[1]='\'';
    				_mustCh[2]='}';
    				break;
    			case ':':
    				_mustCh[0]='[';
    				_mustCh[1]='{';
    				_mustCh[2]='"';
    				_mustCh[3]='\'';
    				break;
    			case ',':
    				_mustCh[0]='[';
    				_mustCh[1]='{';
    				_mustCh[2]='"';
    				_mustCh[3]='\'';
    				break;
    				default:
    				m_errorMessage=String.format("第%1$d个字符必须是%2$c,现在是%3$c",i,_mustCh[0],ch);
    				return false;
    			}
    			
    			// Quote characters are never emitted; the string's content is added when its
    			// closing quote is found.
    			if(!_in)datas.add(String.valueOf(ch));
    		}
    	}
    	return true;
    }
    
    
    /**
     * 分析json
     * 
     */
    public boolean Parse(String jsonStr){
    	ArrayList<String> datas=new ArrayList<String>();
    	boolean ret=PreDeal(jsonStr,datas);
    	if(ret)ret=Parse(datas);
    	// Callers read a failure from the error message, so a failed structure gets one too.
    	if(!ret&&m_errorMessage.length()==0)m_errorMessage="JSON格式错误";
    	if(!ret)return false;
    	return true;
    }
    
    /**
     * Clear resets only the children, so m_type and m_value stay until overwritten. A single token
     * becomes the node's value; otherwise the tokens must be wrapped in [ ] or { }. Example: [ { A
     * : 1 } , { B : 1 } ] yields an Array of two Normal nodes.
     */
    protected boolean Parse(ArrayList<String> datas){
		Clear();
		int len=datas.size();
		String tok;
		if(len==0) return false;
		else if(len==1){
			m_value=datas.get(0);
			return true;
		}
		if(datas.get(0).equals("[")&&datas.get(len-1).equals("]")){
			//这种对象的说明是个数组,如[{"A":1},{"B":1}]
			m_type=JsonType.Array;
			for(int i=1;i<len-1;i++){
				tok=datas.get(i);
				// Elements must themselves be objects or arrays; a quoted string element fails the
				// parse.
				if(!tok.equals("[")&&!tok.equals("{"))return false;
				String delCh=tok.equals("[")?"]":"}";
				// Depth counts only the element's own bracket kind. The scan stops one past the
				// closing token, where a comma or the final ] must follow.
				int js=1;
				ArrayList<String> subdatas=new ArrayList<String>();
				subdatas.add(datas.get(i));
				for(i=i+1;i<len-1&&js>0;i++){
					if(datas.get(i).equals(tok))js++;
					else if(datas.get(i).equals(delCh))js--;
					subdatas.add(datas.get(i));
				}
				SJson pJson=new SJson();
				// A malformed nested element fails the whole parse.
				if(!pJson.Parse(subdatas))return false;
				m_array.add(pJson);
				if(i<len-1&&!datas.get(i).equals(","))return false;
			}
		}else if(datas.get(0).equals("{")&&datas.get(len-1).equals("}")){
			//这种对象的说明是个内数组,如{"A":"1","B":1}
			m_type=JsonType.Normal;
			for(int i=1;i<len-1;i++){
				tok=datas.get(i);
				if(tok.equals("{")||tok.equals("}")
						||tok.equals("[")||tok.equals("]")
						||tok.equals(",")||tok.equals("\\")
						||tok.equals(":"))return false;
				String name=tok;
				if(!datas.get(++i).equals(":"))return false;
				String tok1=datas.get(++i);
				SJson pJson=new SJson();
				if(tok1.equals("[")||tok1.equals("{")){
					String delCh=tok1.equals("[")?"]":"}";
					ArrayList<String> subdatas=new ArrayList<String>();
					int js=1;
					subdatas.add(datas.get(i++));
					for(;i<len-1&&js>0;i++){
						if(datas.get(i).equals(tok1))js++;
						else if(datas.get(i).equals(delCh))js--;
						subdatas.add(datas.get(i));
					}
					if(!pJson.Parse(subdatas))return false;
				}else{
					pJson.m_type=JsonType.Data;
					pJson.m_value=tok1;
					i++;
				}
				// A repeated key replaces the earlier value.
				m_map.put(name,pJson);
				if(i<len-1&&!datas.get(i).equals(","))return false;
			}
		} else return false;
		return true;
	}
    
    /**
     * 获取内数组长度.
     * */
    public int ArrayLength(){
    	return m_array.size();
    }
    
    public SJson get(int index){
    	return m_array.get(index);
    }
    
    public void set(int index,SJson value){
    	m_array.set(index,value);
    }
    
    /**
     * 获取内数据.
     */
    public SJson NameAt(String name){
    	SJson json = null;
    	try{
    		json= m_map.get(name);
    	}catch(Exception e){
    		System.out.print(e.getMessage());
    	}
    	return json;
    }
    
    
	/*Json增加数据*/
	public boolean Add(String key ,String value){
		// An existing key is kept and false is returned. Add does not set m_type, so toString
		// writes the map only for a node built as Normal.
		if(NameAt(key)!=null) return false;
		m_map.put(key, new SJson(value));
		return true;
	}
	/**
	 * Json 扩展增加数据
	 * @param key
	 *  键名
	 * @param value
	 *  值
	 */
	public boolean Add(String key ,SJson value){
		if(NameAt(key)!=null) return false;
		m_map.put(key, value);
		return true;
	}
	/**
	 * Json是否为空
	 */
	public boolean IsEmpty(){
		return m_array.size()==0&&m_map.size()==0&&m_value.length()==0;
	}
	void  Clear(){
		m_array=new ArrayList<SJson>();
		m_map=new HashMap<String, SJson>();
	}
	
	@Override
	public String toString() {
		StringBuilder content=new StringBuilder();
		// Only a Normal node quotes its Data children. Array elements and a bare Data node are
		// written raw, and HashMap order decides key order.
		if(m_type==JsonType.Array){
			content.append("[");
			for(int i=0;i<m_array.size();i++){
				if(i>0)content.append(",");
				content.append(m_array.get(i).toString());
			}
			content.append("]");
		}
		else if(m_type==JsonType.Normal){
			//生成JSON	
			content.append("{");
			Iterator<Map.Entry<String, SJson>> iter = m_map.entrySet().iterator(); 
			boolean start=false;
			while (iter.hasNext()) { 
			    Map.Entry<String, SJson> entry = iter.next(); 
			    String key      = entry.getKey(); 
			    SJson jval     = entry.getValue();
			    if(start)content.append(","); else start=true;
			    String val=jval.toString();
				// Keys and Data leaves are quoted and escaped.
				if(jval.type()==JsonType.Data){
					val="\""+Escape(val)+"\"";
				}
				content.append("\""+Escape(key)+"\":"+val);
			} 
			content.append("}");
		}
		//没有子对象
		else
		{
			//如果只有value值
			return m_value;			
		}

		return content.toString();
	}

	/**
	 * Escapes backslashes and quotes as toString writes them and PreDeal reads them back.
	 */
	public static String Escape(String value){
		// Backslashes are doubled before quotes are prefixed, so the added backslashes are not
		// doubled again: a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
