/*
 * Parses a sidebar configuration XML stream with SAX into a list of SlideLine groups, each holding
 * SlideRow entries that may hold SlideRowChildren plugin records, and captures the banner path,
 * banner link and a version string from the resources element. onParser drives everything: it
 * resets the list, then runs an anonymous handler. That handler's startElement builds the current
 * line, row or plugin, and its endElement attaches the finished item to its parent before onParser
 * decides success. The horizontal-line position attribute is written straight into the shared APP
 * field instead of being kept on this object. The getters only return what the last onParser call
 * left behind.
 */
package com.torbedor.iReader.Slide;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.STR;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SlideParser implements Serializable {

	private static final long serialVersionUID = 7835803744671770999L;
	// 1 Slide,2 Slide_row,4 Slide_row Plugin
	private static final int SLIDE_LINE = 0x0001;
	/**
	 * Distinct bits let one int mark which nesting levels are open; each start tag ORs its bit in
	 * and the matching end tag clears it.
	 */
	private static final int SLIDE_LINE_ROW = 0x0002;
	private static final int SLIDE_LINE_ROW_PLUGIN = 0x0004;
	private static final String TAG_RESOURCE = "resources";
	// apkVersion
	private static final String RESOURCE_APKVERSION = "apkVersion";
	// 侧滑上banner图路径
	private static final String RESOURCE_BANNER_PATH = "banner";
	// 侧滑上banner点击链接
	private static final String RESOURCE_BANNER_URL = "bannerUrl";
	/**
	 * Attribute on the resources element whose value is stored in APP.mSlideHorLinePosition, not
	 * in a field of this class.
	 */
	private static final String RESOURCE_HORLINEPOSITION = "horLinePosition";
	// Slide Line
	private static final String TAG_SLIDELINE = "SlideLine";
	// Slide Row Items
	private static final String TAG_SLIDELINE_SLIDE = "Slide";
	// Slide Plugin
	private static final String TAG_SLIDELINE_SLIDE_PLUGIN = "Plugin";
	// mBannerURL
	private String mBannerURL = "";
	// mBannerPath
	private String mBannerPath = "";
	/**
	 * Attribute names read from each Slide element; they are passed to the SlideRow constructor in
	 * the order name, icon name, icon URL, URL, introduce, id, bar type, which differs from their
	 * declaration order.
	 */
	private static final String SLIDELINE_SLIDE_ID = "id";
	private static final String SLIDELINE_SLIDE_BARTYPE = "SlidebarType";
	private static final String SLIDELINE_SLIDE_NAME = "SlideName";
	private static final String SLIDELINE_SLIDE_ICON_NAME = "SlideIconName";
	private static final String SLIDELINE_SLIDE_ICON_URL = "SlideIconUrl";
	private static final String SLIDELINE_SLIDE_INTRODUCE = "SlideIntroduce";
	private static final String SLIDELINE_SLIDE_URL = "SlideURL";
	/**
	 * Recreated at the start of every onParser call, so after any call it is non-null even if the
	 * stream was null or parsing failed.
	 */
	private ArrayList<SlideLine> mArrayList;
	// apkVersions
	private String mApkVersions;

	public ArrayList<SlideLine> getArrayList() {
		return mArrayList;
	}

	public String getBannerPath() {
		return mBannerPath;
	}

	public String getBannerURL() {
		return mBannerURL;
	}

	/**
	 * Null means onParser has never run; an empty list means no SlideLine element was closed.
	 */
	public boolean isEmpty() {
		return (mArrayList == null ? true : mArrayList.isEmpty());
	}

	/**
	 * Returns true only when parsing completes and at least one SlideLine was added; with
	 * isLoadInnerXML false it also needs apkVersion to be absent or to contain
	 * Device.APP_UPDATE_VERSION. An exception leaves status false, though mArrayList may already
	 * hold lines built before it. A non-null stream is closed here in every case, so callers must
	 * not reuse it.
	 */
	public boolean onParser(InputStream is, boolean isLoadInnerXML) {
		boolean status = false;
		mArrayList = new ArrayList<SlideLine>();
		if (is != null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The handler compares localName, which the parser fills only when namespace-aware.
				factory.setNamespaceAware(true);
				try {
					// Turns off loading of external general and parameter entities; a parser that
					// rejects these features throws, which is swallowed so parsing continues with
					// its defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				SAXParser saxparser = factory.newSAXParser();
				saxparser.parse(is, new DefaultHandler() {
					// State of the element currently open at each level; it persists between
					// callbacks so the end tag can attach the latest child to its parent.
					private SlideRowChildren mSlidePlugin;
					private SlideLine mSlideLine;
					private SlideRow mSlideRow;
					private int mSAXStatus;

					public void startDocument() throws SAXException {
					}

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
						String isHide;
						super.startElement(uri, localName, qName, attributes);
						// getValue returns null for an absent attribute, so the banner fields and
						// mApkVersions can become null, replacing their empty-string defaults.
						if (localName.compareTo(TAG_RESOURCE) == 0) {
							if (attributes.getLength() > 0) {
								mApkVersions = attributes.getValue(RESOURCE_APKVERSION);
								// 获取侧滑上banner图名字
								mBannerPath = attributes.getValue(RESOURCE_BANNER_PATH);
								// 获取侧滑上banner点击链接
								mBannerURL = attributes.getValue(RESOURCE_BANNER_URL);
								APP.mSlideHorLinePosition  = attributes.getValue(RESOURCE_HORLINEPOSITION);
							}
						} else if (localName.compareTo(TAG_SLIDELINE) == 0) {
							// Starting a line resets the status bits and drops any row or plugin
							// left from the previous line, so leftovers are not attached to the
							// new one.
							mSAXStatus = 0;
							mSAXStatus |= SLIDE_LINE;
							mSlideLine = new SlideLine();
							mSlideRow = null;
							mSlidePlugin = null;

						} else if (localName.compareTo(TAG_SLIDELINE_SLIDE) == 0) {
							mSAXStatus |= SLIDE_LINE_ROW;
							mSlideRow = new SlideRow(attributes.getValue(SLIDELINE_SLIDE_NAME),
									attributes.getValue(SLIDELINE_SLIDE_ICON_NAME),
									attributes.getValue(SLIDELINE_SLIDE_ICON_URL),
									attributes.getValue(SLIDELINE_SLIDE_URL),
									attributes.getValue(SLIDELINE_SLIDE_INTRODUCE),
									attributes.getValue(SLIDELINE_SLIDE_ID),
									attributes.getValue(SLIDELINE_SLIDE_BARTYPE));
						} else if (localName.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0) {
							mSAXStatus |= SLIDE_LINE_ROW_PLUGIN;
							isHide = attributes.getValue("hide");
							mSlidePlugin = new SlideRowChildren();
							mSlidePlugin.mVersion = attributes.getValue("pluginVersion");
							mSlidePlugin.mURL = URL.appendURLParam(attributes.getValue("pluginURL"));
							mSlidePlugin.mShowName = attributes.getValue("pluginShowName");
							mSlidePlugin.mName = attributes.getValue("pluginName");
							mSlidePlugin.mCRC = attributes.getValue("pluginCRC");
							mSlidePlugin.mIconURL = attributes.getValue("iconURL");
							mSlidePlugin.mApplyVersion = attributes.getValue("applyVersion");
							// Missing or empty hide yields 0; a non-numeric value throws
							// NumberFormatException, which ends the whole parse through the outer
							// catch with status false.
							mSlidePlugin.isHide = !STR.isEmpty(isHide) ? Integer.parseInt(isHide) : 0;
							mSlidePlugin.mKey = attributes.getValue("id");
							// A row that contains any Plugin element gets type 1; in this file the
							// type is set nowhere else.
							mSlideRow.mSlideType = 1;
						}
					}

					@Override
					public void endElement(String uri, String localName, String qName) throws SAXException {
						super.endElement(uri, localName, qName);
						// End tags attach upward: plugin to the current row, row to the current
						// line, line to mArrayList; a row or plugin closed with no open parent is
						// skipped by the null checks.
						if (localName.compareTo(TAG_SLIDELINE) == 0) {
							// 双1级行
							mSAXStatus &= ~SLIDE_LINE;
							mArrayList.add(mSlideLine);
						} else if (localName.compareTo(TAG_SLIDELINE_SLIDE) == 0) {
							// 1级行
							mSAXStatus &= ~SLIDE_LINE_ROW;
							if (mSlideLine != null)
								mSlideLine.addChildren(mSlideRow);
						} else if (localName.compareTo(TAG_SLIDELINE_SLIDE_PLUGIN) == 0) {
							// 2级行
							mSAXStatus &= ~SLIDE_LINE_ROW_PLUGIN;
							if (mSlideRow != null)
								mSlideRow.add(mSlidePlugin);
						}

					}
				});

				// Example: with apkVersion "x,y", the version check passes only if
				// Device.APP_UPDATE_VERSION occurs inside that string, since contains matches any
				// substring.
				if (isLoadInnerXML) {
					// load inner xml
					status = mArrayList.isEmpty() ? false : true;
				} else {
					// 检查版本是否已经更新了
					status = ((mApkVersions == null || mApkVersions.contains(Device.APP_UPDATE_VERSION)) && !mArrayList
							.isEmpty()) ? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Close errors are only printed; the status already computed is still returned.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return status;
	}
}
