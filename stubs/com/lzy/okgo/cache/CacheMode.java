// Stand-in for OkGo (com.lzy.okgo): cache modes are only accepted and kept, no caching is done; not the real library.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT
}
