package com.brileno.royalpos.model;

public class UpdatePojo {
}
