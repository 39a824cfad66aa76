/*
 * Declares to the JSP container a String page variable named by the tag's "id" attribute, which
 * becomes visible once the tag ends.
 */
package com.cj.timediff;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo {
	public VariableInfo[] getVariableInfo(TagData data) {
		String varid = data.getAttributeString("id");
		// Without an id attribute, no scripting variable is declared.
		if (varid == null) return null; 
	
		// The true flag declares a new variable.
		VariableInfo v =
		    new VariableInfo(varid,"java.lang.String",true,VariableInfo.AT_END);
		
		return new VariableInfo[] { v };
	}
}
