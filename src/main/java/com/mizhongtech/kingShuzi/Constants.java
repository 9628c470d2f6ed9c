package com.mizhongtech.kingShuzi;

public class Constants {
	// set by the game through cc.onGetSec when empty
	public static String APP_secret = "YOUR_APP_SECRET";
	public static String pay_key = "YOUR_PAY_KEY";
	public static final String comp_name = "mizhong";

	// the products: pkg suffix, price in fen, description
	public static final String[] wx_pay_pkg = {"vip1", "vip12", "vipall"};
	/**
	 * The same index across the three arrays is one product: 600 fen is 6.00 yuan for vip1.
	 */
	public static final int[] wx_pay_price = {600, 3000, 6800};
	public static final String[] wx_pay_desc = {"数字王月会员", "数字王年会员", "数字王永久会员"};
}
