/*
 * Parses a chapter-list XML string into MediaChapterItem objects, one per cp element. Each item is
 * filled with id, title, size, duration and per-format sizes from its child elements, and the
 * first freeNum chapters are marked free. Parse and number errors pass to the caller, and input
 * with no cp elements raises an exception.
 */
package com.torbedor.iReader.voice;

import com.torbedor.iReader.voice.entity.MediaChapterItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaXmlHelper {

	public static List<MediaChapterItem> pareChaptersXml(String xml,int freeNum) throws Exception
	{
		Document doc;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// When the parser supports this feature, documents containing a DOCTYPE are rejected.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// getBytes encodes with the platform default charset.
		doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		Element root = doc.getDocumentElement();
		List<MediaChapterItem> chapterList = new ArrayList<MediaChapterItem>();
		// Matches cp elements at any depth, in document order; that order decides which chapters
		// count as free.
		NodeList nodeList = root.getElementsByTagName("cp");
		for(int i=0;i<nodeList.getLength();i++){
		Element rootCp = (Element)nodeList.item(i);
		NodeList nodes = rootCp.getChildNodes();		
		MediaChapterItem cp = new MediaChapterItem();
		// Example: freeNum 2 marks items 0 and 1 free, and zero or a negative value marks none.
		if(i < freeNum){
			cp.mIsFree = true;
		}
		long size = 0;
		for(int j=0;j<nodes.getLength();j++)
		{
			Node n = nodes.item(j);
			// Only element children are read, so whitespace text nodes are skipped. Each value
			// comes from the element's first child: an empty element makes the read throw, and so
			// does a non-numeric number.
			if(n.getNodeType() == Node.ELEMENT_NODE )
			{
				if("chapterId".equals(n.getNodeName()))
				{
					cp.mChapterId = Integer.parseInt(n.getFirstChild().getNodeValue());
					continue;
				}
				
				if("title".equals(n.getNodeName()))
				{
					cp.mChapterName = n.getFirstChild().getNodeValue();
					continue;
				}
				
				if("size".equals(n.getNodeName()))
				{
					cp.mSize = Long.parseLong(n.getFirstChild().getNodeValue());
					continue;
				}
				if("duration".equals(n.getNodeName()))
				{
					// The value is multiplied by 1000 before it is stored, so 125 becomes 125000.
					cp.setDuration(Integer.parseInt(n.getFirstChild().getNodeValue())*1000);
					continue;
				}

				if("size_32".equals(n.getNodeName()))
				{
					size = Long.parseLong(n.getFirstChild().getNodeValue());
					// A zero size is not stored, which leaves the field at whatever default
					// MediaChapterItem gives it.
					if(size!=0){
						cp.size_32 = size;
					}
					continue;
				}

				if("size_128".equals(n.getNodeName()))
				{
					size = Long.parseLong(n.getFirstChild().getNodeValue());
					if(size!=0){
						cp.size_128 = size;
					}
					continue;
				}

				if("acc_size_16".equals(n.getNodeName()))
				{
					size = Long.parseLong(n.getFirstChild().getNodeValue());
					if(size!=0){
						cp.acc_size_16 = size;
					}
					continue;
				}

				if("acc_size_64".equals(n.getNodeName()))
				{
					size = Long.parseLong(n.getFirstChild().getNodeValue());
					if(size!=0){
						cp.acc_size_64 = size;
					}
					continue;
				}
			}
		}
		chapterList.add(cp);
		}
		
		// A document with no cp elements is reported as a JSONException, so callers handling that
		// type treat it like a bad response.
		if(chapterList.size()==0)
		{
			throw new JSONException("The number of chapters 0");
		}
		return chapterList;
	}
}
