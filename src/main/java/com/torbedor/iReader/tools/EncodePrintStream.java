package com.torbedor.iReader.tools;

import java.io.OutputStream;
import java.io.PrintStream;

public class EncodePrintStream extends PrintStream {

	public EncodePrintStream(OutputStream out) {
		super(out);
	}

	
}
