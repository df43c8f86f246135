/*
 * Abstraction over a file entry exposing its path forms and book-type code.
 */
package com.torbedor.iReader.bookshelf.item;

public interface IFile {
	public String getAbsolutePath();

	public String getFullPath();

	public int getBookType();
}
