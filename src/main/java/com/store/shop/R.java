package com.store.shop;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int accent_green=0x7f050019;
        public static int black=0x7f050022;
        public static int border_color=0x7f050023;
        public static int card_bg=0x7f05002c;
        public static int colorAccent=0x7f050031;
        public static int colorPrimary=0x7f050032;
        public static int colorPrimaryDark=0x7f050033;
        public static int dark_bg=0x7f050034;
        public static int dark_card=0x7f050035;
        public static int error_red=0x7f050062;
        public static int gray=0x7f050065;
        public static int gray_text=0x7f050066;
        public static int green=0x7f050067;
        public static int input_bg=0x7f05006a;
        public static int light_bg=0x7f05006b;
        public static int white=0x7f05030f;
    }
    public static final class drawable {
        private drawable() {}
        public static int bg_gradient=0x7f070079;
        public static int bg_login_image=0x7f07007a;
        public static int bg_login_pattern=0x7f07007b;
        public static int bg_main=0x7f07007c;
        public static int ic_download=0x7f07008e;
        public static int ic_launcher_foreground=0x7f070090;
        public static int ic_search=0x7f070098;
        public static int img_placeholder_192x108=0x7f07009a;
        public static int img_placeholder_48x48=0x7f07009b;
        public static int img_placeholder_512x512=0x7f07009c;
        public static int img_placeholder_96x96=0x7f07009d;
        public static int search_bg=0x7f0700e5;
        public static int selector_tv_focus=0x7f0700e6;
        public static int topbar_gradient=0x7f0700ea;
    }
    public static final class id {
        private id() {}
        public static int appCard=0x7f080050;
        public static int appDescription=0x7f080600;
        public static int appIcon=0x7f080051;
        public static int appName=0x7f080052;
        public static int bgImage=0x7f08005f;
        public static int dialogAppName=0x7f080099;
        public static int dialogProgress=0x7f08009a;
        public static int downloadBtn=0x7f0800a3;
        public static int emptyText=0x7f0800b5;
        public static int errorText=0x7f0800ba;
        public static int footerBar=0x7f0800cb;
        public static int footerText=0x7f0800cc;
        public static int loginBtn=0x7f0800fb;
        public static int logoImage=0x7f0800fc;
        public static int mecInput=0x7f080117;
        public static int mecInputCard=0x7f080118;
        public static int offlineBanner=0x7f08014e;
        public static int progressBar=0x7f080172;
        public static int recyclerView=0x7f080178;
        public static int searchCard=0x7f08018b;
        public static int searchInput=0x7f08018c;
        public static int subtitleText=0x7f0801bf;
        public static int titleText=0x7f0801e2;
        public static int topBar=0x7f0801e6;
    }
    public static final class layout {
        private layout() {}
        public static int activity_login=0x7f0b001c;
        public static int activity_main=0x7f0b001d;
        public static int dialog_download=0x7f0b002e;
        public static int item_app=0x7f0b002f;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_round=0x7f0d0001;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0f001c;
        public static int search_hint=0x7f0f009b;
    }
    public static final class style {
        private style() {}
        public static int Theme_Dowloader=0x7f100227;
        public static int Theme_Dowloader_NoActionBar=0x7f100228;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules=0x7f120000;
        public static int data_extraction_rules=0x7f120001;
        public static int file_paths=0x7f120002;
    }
}
