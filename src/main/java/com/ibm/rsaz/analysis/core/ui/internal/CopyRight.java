package com.ibm.rsaz.analysis.core.ui.internal;

public class CopyRight {
  public static final transient String IBMCopyRight = "\uFFFD Copyright IBM Corp. 2005, 2017. All rights reserved."; 
}
