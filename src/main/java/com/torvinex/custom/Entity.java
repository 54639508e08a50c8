package com.torvinex.custom;

/**
 * Common base of the site adapters.
 */
public class Entity {
}
