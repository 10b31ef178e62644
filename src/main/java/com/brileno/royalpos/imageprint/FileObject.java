/*
 * Plain mutable record of a file entry's name, extension, paths and directory flag, with no
 * behavior.
 */
package com.brileno.royalpos.imageprint;

public class FileObject {
    public int imagen;
    public String name;
    public String ext;
    public String gpath;
    public String path;
    public boolean isDirectory;
}
