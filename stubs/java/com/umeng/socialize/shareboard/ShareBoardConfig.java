// Stand-in for Umeng share SDK's ShareBoardConfig: the share board's look; the plain board has no settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
}
