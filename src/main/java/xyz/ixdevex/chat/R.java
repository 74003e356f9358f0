package xyz.ixdevex.chat;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int spirit_accent = 2131034888;
        public static int spirit_navy = 2131034889;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_stat_spirit = 2131165357;
    }

    public static final class id {
        private id() {
        }

        public static int progress = 2131231044;
        public static int root = 2131231056;
        public static int webview = 2131231175;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
    }

    public static final class string {
        private string() {
        }

        public static int action_answer = 2131755035;
        public static int app_name = 2131755037;
        public static int channel_calls_desc = 2131755052;
        public static int channel_calls_name = 2131755053;
        public static int channel_messages_desc = 2131755054;
        public static int channel_messages_name = 2131755055;
        public static int default_notification_channel_id = 2131755078;
        public static int friend_request_accepted = 2131755085;
        public static int friend_request_received = 2131755086;
        public static int gcm_defaultSenderId = 2131755087;
        public static int google_api_key = 2131755088;
        public static int google_app_id = 2131755089;
        public static int google_crash_reporting_api_key = 2131755090;
        public static int google_storage_bucket = 2131755091;
        public static int incoming_call_body = 2131755094;
        public static int incoming_call_title = 2131755095;
        public static int project_id = 2131755202;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SpiritChat = 2131821172;
    }

    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131951616;
        public static int network_security_config = 2131951617;
    }
}
