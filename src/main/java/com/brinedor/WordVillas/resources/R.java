package com.brinedor.WordVillas.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int notify_icon_small=0x7f080108;

    private drawable() {}
  }

  public static final class raw {
    public static final int boing=0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static final int default_web_client_id=0x7f100062;
    public static final int firebase_database_url=0x7f100069;
    public static final int gcm_defaultSenderId=0x7f10006b;
    public static final int google_api_key=0x7f10006c;
    public static final int google_app_id=0x7f10006d;
    public static final int google_crash_reporting_api_key=0x7f10006e;
    public static final int google_storage_bucket=0x7f10006f;
    public static final int project_id=0x7f100083;

    private string() {}
  }
}
