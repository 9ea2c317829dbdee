// Stand-in for Umeng share SDK's SnsPlatform: the share board entry that was chosen (no fields are read).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
