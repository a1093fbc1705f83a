/*
 * Static helpers for service input: one checks user unit and ID card formats and reports a
 * parameter error through InvokeServiceException; the other wraps an error type in a packed
 * message list.
 */
package com.zalmeren.pci.util;

import com.zalmeren.pci.exception.InvokeServiceException;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyHandleUtils {

	/**
	 * 校验用户单位和用户身份证号码的格式，两者均非空时才校验
	 * 
	 * @param userCardId
	 * @param userUnit
	 * @throws InvokeServiceException
	 */
	public static void verifyUserInfo(String userCardId, String userUnit) throws InvokeServiceException {
		if (null!=userCardId && !"".equals(userCardId) && null!=userUnit && !"".equals(userUnit)) {
			// matches() needs the whole string to fit, so "12a" fails while "0123" passes.
			Pattern userUnitRegex = Pattern.compile("[0-9]+");// 校验用户单位的正则表达式
			Matcher userUnitRM = userUnitRegex.matcher(userUnit);
			if (!userUnitRM.matches()) {// 校验用户单位
				throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER,"用户单位格式错误");
			}
			// The spaces inside the character class admit space characters, so "AB 12" passes.
			Pattern userCardIdRegex = Pattern.compile("[0-9 A-Z a-z]+");// 校验用户身份证号码的正则表达式
			Matcher userCardIdRM = userCardIdRegex.matcher(userCardId);
			if (!userCardIdRM.matches()) {// 校验用户身份证号码
				throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "用户身份证格式错误");
			}
		}
	}
	
	
	
	public static List getResponseMsg(String error) throws IOException{
		SubMessage errorMsg = new SubMessage();
		errorMsg.setMessageType(error);

		// The list is read only after add and tranparse have run on the single error message.
		PackMessageHandler msgHandler = new PackMessageHandler();
		msgHandler.add(errorMsg);
		msgHandler.tranparse();
		return msgHandler.getMsgList();
	}
}
