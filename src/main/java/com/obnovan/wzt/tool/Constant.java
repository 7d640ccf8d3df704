/*
 * Holds the server base address, result and status codes, category and step values, page size and
 * request paths, all as strings. States.getNetStates compares FAIL against the msg field of a
 * response.
 */
package com.obnovan.wzt.tool;

public class Constant {
	public static String url = "http://app-server.example/api";//正式

	/**
	 * These codes are strings, so comparisons must use equals rather than ==.
	 */
	public static String SUCCESS = "2";
	public static String FAIL = "0";
	
	/**
	 * These flags reuse "0" and "1": "0" means last page here but failure in FAIL, so a value's
	 * meaning depends on which field it is checked against.
	 */
	public static String IS_LAST_PAGE = "0";
	public static String NOT_LAST_PAGE = "1";
	
	
	public static String SERVER_ERROR = "4044";
	public static String NO_NET = "1011";
	
	
	public static String ALL = "";
	public static String DOCTOR = "1";
	public static String COUCH = "2";
	public static String OTHER = "3";
	
	
	public static String REPORT_SEND = "1";
	public static String REPORT_RECEIVE = "2";
	
	public static String REPORT_ONE = "1";
	public static String REPORT_TWO = "2";
	public static String REPORT_THREE = "3";
	public static String REPORT_FOUR = "4";
	public static String REPORT_FIVE = "5";
	
	
	
	/**
	 * Seven bid stages, numbered "1" to "7".
	 */
	public static String BID_STATUE_STEP_ONE = "1";
	public static String BID_STATUE_STEP_TWO = "2";
	public static String BID_STATUE_STEP_THREE = "3";
	public static String BID_STATUE_STEP_FOUR = "4";
	public static String BID_STATUE_STEP_FIVE = "5";
	public static String BID_STATUE_STEP_SIX = "6";
	public static String BID_STATUE_STEP_SEVEN = "7";
	
	
	public static String PAGE_COUNT = "10";
	
	//医生竞标
	public static String GET_TENDER_LIST = "getTenderList";
	/**
	 * Each path begins with "/" and url does not end with one, so url followed by a path forms a
	 * full address.
	 */
	public static String doctorReplayList = "/DoctorConsultation/doctorReplayList";
	public static String getMyBidList = "/doctor/getMyBidList";
	public static String getBidInfo = "/doctor/getBidInfo";
	public static String contactRecord = "/tenderMessage/contactRecord";
	public static String replay = "/tenderMessage/replay";
	
	public static String getTenderProcess = "/doctor/getTenderProcess";
	
	//医生咨询
	//以医生为索引
	public static String getDoctorList = "/DoctorConsultation/getDoctorList";
	//以提问为索引
	public static String getConsultationDetail = "/DoctorConsultation/getConsultationDetail";
	//详情
	public static String getConsultationDetailList = "/DoctorConsultation/getReplay";
	
	/**
	 * Same path as getDoctorList.
	 */
	public static String askByMe = "/DoctorConsultation/getDoctorList";//我的提问
	
	// 医学分类
	public static String majorList = "/major/majorList";

	public static String tenderContact = "/tender/tenderContact";
	//竞标评价
	public static String appraise = "/tender/appraise";
	//我看到的评价信息
	public static String meAppraise = "/tender/listAppraise";
	
	
}
