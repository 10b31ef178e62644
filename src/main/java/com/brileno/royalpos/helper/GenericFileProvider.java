/*
 * Empty FileProvider subclass that inherits all content-URI file sharing behaviour.
 */
package com.brileno.royalpos.helper;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
