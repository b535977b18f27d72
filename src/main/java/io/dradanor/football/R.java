package io.dradanor.football;

public final class R {

	public static final class drawable
	{
		public static final int background=0x7f080055;
		public static final int football_buckler=0x7f0800cb;
		public static final int launch_screen=0x7f0800de;
		public static final int splash_background=0x7f080125;

		private drawable() {}
	}

	public static final class color {
		public static final int background_player=0x7f060023;
		public static final int background_splash=0x7f060024;
		public static final int ic_banner_background=0x7f06005c;

		private color() {}
	}

	public static final class layout {
		public static final int activity_main=0x7f0e001c;
		public static final int fragment_player=0x7f0e002c;

		private layout() {}
	}

	public static final class style {
		public static final int AppTheme_Launcher=0x7f130007;
		public static final int AppTheme=0x7f130006;
		public static final int Theme_Football=0x7f13015a;

		private style() {}
	}

	public static final class id {
		public static final int imageView=0x7f0b013c;
		public static final int player_container=0x7f0b01ac;
		public static final int player_view=0x7f0b01ae;
		public static final int root=0x7f0b01c3;
		public static final int web_view=0x7f0b023b;

		private id() {}
	}

	public static final class mipmap
	{
		public static final int ic_banner=0x7f0f0000;
		public static final int ic_banner_foreground=0x7f0f0001;
		public static final int ic_launcher_background=0x7f0f0003;
		public static final int ic_launcher_foreground=0x7f0f0004;
		public static final int ic_launcher_round=0x7f0f0005;
		public static final int ic_launcher=0x7f0f0002;

		private mipmap() {}
	}

	public static final class string
	{
		public static final int app_name=0x7f12001e;
		public static final int launch_error=0x7f12006e;
		public static final int no_connection_error=0x7f120096;

		private string() {}
	}

	private R() {}
}
