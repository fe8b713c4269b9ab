package com.galdetix.goldcoin;

public final class R {
    public static final class attr {
        public static final int animate_height=0x7f03002d;
        public static final int animate_width=0x7f03002e;
        public static final int coin_src=0x7f030053;
        public static final int star_l_end=0x7f0301bb;
        public static final int star_l_top=0x7f0301bc;
        public static final int star_m_bottom=0x7f0301bd;
        public static final int star_m_start=0x7f0301be;
        public static final int star_s_end=0x7f0301bf;
        public static final int star_s_top=0x7f0301c0;
        public static final int toast_height=0x7f03020d;
        public static final int toast_width=0x7f03020e;
    }
    public static final class color {
        public static final int bonus_times_text_color=0x7f050035;
        public static final int coin_text_color=0x7f050044;
        public static final int notice_text_color=0x7f0500a3;
    }
    public static final class dimen {
        public static final int bonus_times_text_margin_top=0x7f080056;
        public static final int coin_text_padding_top=0x7f080058;
        public static final int coin_text_padding_top_with_notice=0x7f080059;
        public static final int coin_toast_bottom=0x7f08005a;
        public static final int coin_toast_view_height=0x7f08005b;
        public static final int coin_toast_view_height_with_notice=0x7f08005c;
        public static final int coin_toast_view_width=0x7f08005d;
        public static final int coin_toast_view_width_with_notice=0x7f08005e;
        public static final int notice_text_padding_top=0x7f0800bd;
        public static final int sp_12=0x7f0800ec;
        public static final int sp_13=0x7f0800ed;
        public static final int sp_18=0x7f0800ee;
        public static final int sp_20=0x7f0800ef;
        public static final int sp_22=0x7f0800f0;
        public static final int star_l_end=0x7f0800f1;
        public static final int star_l_end_with_notice=0x7f0800f2;
        public static final int star_l_top=0x7f0800f3;
        public static final int star_l_top_with_notice=0x7f0800f4;
        public static final int star_m_bottom=0x7f0800f5;
        public static final int star_m_bottom_with_notice=0x7f0800f6;
        public static final int star_m_start=0x7f0800f7;
        public static final int star_m_start_with_notice=0x7f0800f8;
        public static final int star_s_end=0x7f0800f9;
        public static final int star_s_end_with_notice=0x7f0800fa;
        public static final int star_s_top=0x7f0800fb;
        public static final int star_s_top_with_notice=0x7f0800fc;
    }
    public static final class drawable {
        public static final int coin_background=0x7f06008d;
        public static final int toast_coin=0x7f060217;
        public static final int toast_coin_multi_bonus=0x7f060218;
        public static final int toast_coin_with_notice=0x7f060219;
        public static final int toast_star_l_0=0x7f06021b;
        public static final int toast_star_l_1=0x7f06021c;
        public static final int toast_star_l_10=0x7f06021d;
        public static final int toast_star_l_11=0x7f06021e;
        public static final int toast_star_l_12=0x7f06021f;
        public static final int toast_star_l_13=0x7f060220;
        public static final int toast_star_l_14=0x7f060221;
        public static final int toast_star_l_2=0x7f060222;
        public static final int toast_star_l_3=0x7f060223;
        public static final int toast_star_l_4=0x7f060224;
        public static final int toast_star_l_5=0x7f060225;
        public static final int toast_star_l_6=0x7f060226;
        public static final int toast_star_l_7=0x7f060227;
        public static final int toast_star_l_8=0x7f060228;
        public static final int toast_star_l_9=0x7f060229;
        public static final int toast_star_m_0=0x7f06022a;
        public static final int toast_star_m_1=0x7f06022b;
        public static final int toast_star_m_10=0x7f06022c;
        public static final int toast_star_m_11=0x7f06022d;
        public static final int toast_star_m_2=0x7f06022e;
        public static final int toast_star_m_3=0x7f06022f;
        public static final int toast_star_m_4=0x7f060230;
        public static final int toast_star_m_5=0x7f060231;
        public static final int toast_star_m_6=0x7f060232;
        public static final int toast_star_m_7=0x7f060233;
        public static final int toast_star_m_8=0x7f060234;
        public static final int toast_star_m_9=0x7f060235;
        public static final int toast_star_s_0=0x7f060236;
        public static final int toast_star_s_1=0x7f060237;
        public static final int toast_star_s_10=0x7f060238;
        public static final int toast_star_s_2=0x7f060239;
        public static final int toast_star_s_3=0x7f06023a;
        public static final int toast_star_s_4=0x7f06023b;
        public static final int toast_star_s_5=0x7f06023c;
        public static final int toast_star_s_6=0x7f06023d;
        public static final int toast_star_s_7=0x7f06023e;
        public static final int toast_star_s_8=0x7f06023f;
        public static final int toast_star_s_9=0x7f060240;
    }
    public static final class id {
        public static final int bonus_times=0x7f070054;
        public static final int coin=0x7f070074;
        public static final int coin_animate=0x7f070075;
        public static final int notice=0x7f0701cd;
    }
    public static final class layout {
        public static final int coin_toast_view=0x7f090034;
        public static final int coin_toast_view_multi_bonus=0x7f090035;
        public static final int coin_toast_view_with_notice=0x7f090036;
    }
    public static final class string {
        public static final int gold_text_content=0x7f0c0115;
    }
    public static final class styleable {
        public static final int[] CoinAnimateView={
                0x7f03002d, 0x7f03002e, 0x7f030053, 0x7f0301bb,
                0x7f0301bc, 0x7f0301bd, 0x7f0301be, 0x7f0301bf,
                0x7f0301c0
        };
        public static final int CoinAnimateView_animate_height=0;
        public static final int CoinAnimateView_animate_width=1;
        public static final int CoinAnimateView_coin_src=2;
        public static final int CoinAnimateView_star_l_end=3;
        public static final int CoinAnimateView_star_l_top=4;
        public static final int CoinAnimateView_star_m_bottom=5;
        public static final int CoinAnimateView_star_m_start=6;
        public static final int CoinAnimateView_star_s_end=7;
        public static final int CoinAnimateView_star_s_top=8;
        public static final int[] CoinToastView={
                0x7f03020d, 0x7f03020e
        };
        public static final int CoinToastView_toast_height=0;
        public static final int CoinToastView_toast_width=1;
    }
}
