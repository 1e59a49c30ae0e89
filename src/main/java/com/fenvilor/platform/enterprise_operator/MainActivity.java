package com.fenvilor.platform.enterprise_operator;

import f0.d_2;

/**
 * Declares no members of its own, so it behaves exactly as d_2.
 */
public final class MainActivity extends d_2 {
}
