/*
 * tklReg holds a regular-expression string; blackWords may be null when the config has none.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * How the clipboard is read for a search: texts containing a black word are skipped; tklReg finds a Taobao code.
 */
public class SmartSearchConfig {
    public List<String> blackWords;
    public String tklReg;
}
