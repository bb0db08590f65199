/*
 * Holds one ticket record and its button definitions as plain private fields, with no constructors
 * or accessors. The ticket fields ext_id, titre, type, image and date_create have the same names
 * as columns in the tickets table. The nested button classes are inner, non-static classes, so
 * each instance needs an enclosing myTicket.
 */
package com.solvimex.android.modules.ticket;

import java.io.Serializable;
import java.util.LinkedList;

public class myTicket {
	public static enum type {BILLET, PROMO, SIMPLE ,COUPON};
	public static enum bt_type {SHARE,PAY,TEL,MAIL};
	
	class buttonDef implements Serializable {
		private String id;
		private String type;
		private String icon;
		private String title;
		private String token;
	}
	
	class buttonPay extends buttonDef implements Serializable {
		private String desc;
		private String amount;
		private String devise;
		private String pay_url;
	}
	
	class buttonShare extends buttonDef implements Serializable {
		private String facebook;
		private String twitter;
		private String sms;
		private String mail;
	}
	
	class buttonCoupon extends buttonDef implements Serializable {
		private String coupon_code;
		private String coupon_desc;
		private String coupon_image;
	}
	
	private int id;
	private String ext_id;
	private String titre;
	private String type;
	
	private String html_desc;
	private String image;

	private long date_create;

	/**
	 * buttons, pay_bt and pay_coupon stay null until code assigns them.
	 */
	private LinkedList<buttonDef> buttons = null;
	
	private buttonPay pay_bt = null;
	private buttonCoupon pay_coupon = null;
}
