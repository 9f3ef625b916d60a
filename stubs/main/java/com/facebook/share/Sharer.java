// Stand-in for the Facebook SDK's Sharer (Facebook is a sign-in service, not rebuilt here).
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result carries a post id.
     */
    class Result {
    }
}
