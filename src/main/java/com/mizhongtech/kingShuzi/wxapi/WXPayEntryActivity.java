package com.mizhongtech.kingShuzi.wxapi;

// Where WeChat returns a pay result; WXEntryActivity hands it to the game
public class WXPayEntryActivity extends WXEntryActivity {
}
