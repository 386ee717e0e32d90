// Stand-in for Unity's expansion-file downloader service: only the key that the game sets.
package com.unity3d.plugin.downloader;

public class UnityDownloaderService {
    public static String BASE64_PUBLIC_KEY;
}
