/* MLFunc: the native library that LoginActivity loads. The Java code calls no function of it. */
