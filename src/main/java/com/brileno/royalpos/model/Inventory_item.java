/*
 * Empty class with no fields or methods, so its instances hold no data.
 */
package com.brileno.royalpos.model;

public class Inventory_item {
}
