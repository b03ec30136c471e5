package com.talsato.shimmer.Utils;

/**
 * Network state checks. DownloadService declares one (its field cd) but calls nothing on it, so
 * it has no members yet.
 */
public class ConnectionDetector {
}
