/*
 * Plain holder whose public items field is filled by JSON field-name matching.
 */
package com.normebex.app.model;

import java.util.List;

/** A remote-config JSON list: {"items": ["...", ...]}. */
public class MyItems {
    public List<String> items;
}
