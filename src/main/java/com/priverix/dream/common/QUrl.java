/*
 * Holds the server endpoint URLs as static strings built by concatenation from one base address.
 * The base comes from the dream.url system property, or from a default when that property is
 * unset. h5 appends mobile/ to it and host appends api/ to h5, and each endpoint adds a script
 * name to url, h5 or host. Every string is computed once, when the class initializes.
 */
package com.priverix.dream.common;

/**
 * api接口地址配置
 */
public class QUrl {
	/**
	 * The property is read only once. The fields are public and not final, but reassigning url
	 * later leaves every derived string unchanged, because each one was concatenated when the
	 * class loaded.
	 */
	public static String url = System.getProperty("dream.url", "https://app.shop.example/");

	public static String h5 = url + "mobile/";
	public static String host = h5 + "api/";

	public static String register = host + "register.php";
	public static String login = host + "login.php";
	public static String findpassword = host + "findpassword.php";

	/** 版本更新 */
	public static String version_update = url + "?Appversion";
	/** 优惠券详情 */
	public static String youhuiquan_detail = host + "youhuiquan_detail.php";

	public static String newindex_08 = host + "newindex_08.php";

	public static String productshopdetail_lemuji = host
			+ "productshopdetail_lemuji.php";

	public static String edituserinfo_res = host + "edituserinfo_res.php";

	/** 个人账户信息 */
	public static String userCenter = host + "userCenter.php";
	public static String talent = host + "talent.php";

	public static String productList = host + "productList.php";

	public static String personverify = host + "personverify.php";

	/** 条款 */
	public static String tiaokuan = h5 + "tiaokuan.php?subject=";

	public static String message = host + "message.php";

	public static String contacts = host + "contacts.php";

	public static String suggestion = host + "suggestion.php";

	public static String aboutshare = host + "aboutshare.php";

	public static String investList = host + "investList.php";

	public static String productDetail = host + "productDetail.php";

	public static String getcitylist = host + "getcitylist.php";

	public static String personDetail = host + "personDetail.php";

	public static String productPackage = host + "productPackage.php";

	public static String messageDtail = host + "messageDtail.php";

	/** 提现 */
	public static String user_tixian = host + "user_tixian.php";

	public static String repaymentPlan = host + "repaymentPlan.php";

	/** 我的收益列表 */
	public static String my_income_list = host + "my_income_list.php";

	public static String bank = host + "bank.php";
	public static String mentor = h5 + "h5/mentor/mentor.php?mid=";

	/**
	 * 创建交易订单
	 */
	public static String create_trade = host + "create_trade.php";
	public static String tips = host + "tips.php";
	public static String productInfoDetail = host + "productInfoDetail.php";
	/**
	 * 充值记录，提现记录
	 */
	public static String orderLog = host + "orderLog.php";
	/**
	 * 开屏广告
	 */
	public static String mallstartad_lemuji = host + "mallstartad_lemuji.php";
	/**
	 * 首页广告，除开屏广告
	 */
	public static String mallad = host + "mallad.php";

	/**
	 * 查询资金托管帐户交易
	 */
	public static String query_charge = host + "query_charge.php";
	/**
	 * 检举
	 */
	public static String accuse = host + "accuse.php";

	public static String create_activate_member = host
			+ "create_activate_member.php";
	public static String set_real_name = host + "set_real_name.php";
	public static String query_withhold_authority = host
			+ "query_withhold_authority.php";
	public static String binding_verify = host + "binding_verify.php";
	static public String query_is_set_pay_password = host
			+ "query_is_set_pay_password.php";
	public static String binding_bank_card_advance = host
			+ "binding_bank_card_advance.php";

	public static String handle_withhold_authority = host
			+ "handle_withhold_authority.php";

	public static String set_pay_password = host + "set_pay_password.php";
	/**
	 * The hosting and bank-card endpoints below use the same host prefix, so changing the base
	 * address moves them all together.
	 */
	public static String create_hosting_deposit = host + "create_hosting_deposit.php";

	public static String create_hosting_withdraw = host + "create_hosting_withdraw.php";
	public static String create_hosting_collect_trade = host + "create_hosting_collect_trade.php";
	public static String query_bank_card = host + "query_bank_card.php";
	public static String binding_bank_card = host + "binding_bank_card.php";
}
