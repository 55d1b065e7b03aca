package com.meizu.dynamic;

public final class R {
}
