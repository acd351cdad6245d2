package com.example.notesai;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        public static int iconapp = 0x7f0d0002;
        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070090;
        public static int ic_launcher_foreground = 0x7f070091;
        private drawable() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        private xml() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;
        private string() {}
    }

    public static final class style {
        public static int Theme_NotesAI = 0x7f10026c;
        private style() {}
    }
}
