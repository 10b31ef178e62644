/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.brileno.royalpos.model;

public class Dish_datum {
}
