/*
 * A singleton that turns font names used by the reader into Android Typefaces. refreshFonts and
 * addNewFont record each font file under the lower-cased name returned for it. mapZYFonts then
 * points ZY-* aliases at the same File objects whenever the target font was found. getTypeFace
 * looks a name up in that file map, reuses a cached Typeface or loads one, and otherwise falls
 * back to platform families or the configured font. fixZYFontName rewrites alias names in place to
 * their mapped names.
 */
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;
import android.os.Environment;

import com.torbedor.iReader.JNI.graphics.ITypefaceManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Font.TTCFont;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypefaceManager implements ITypefaceManager {

	/**
	 * Capacity of mTypefaceBuff; once it is full, addFont drops the entry at index 0, so
	 * replacement is first-in first-out.
	 */
	public static final int TYPEFACE_MAX_CACHE = 10;
	/**映射名称表*/
    public static final String[][] FONT_NAME_MAP = { 
    	{"ZY-HEITI","方正悠黑"}, 
    	{"ZY-FANGSONG","方正仿宋"},
    	{"ZY-XIHEITI","方正悠黑 511M"},
	    {"ZY-KAITI","方正新楷体"},
	    {"ZY-SONGTI","方正新书宋"},
	    {"ZY-XIAOBIAOSONG","方正小标宋"},  
	    {"ZY-ZW-SONGTI","方正新书宋"},
	    {"ZY-ZW-HEITI","方正悠黑"},
	    {"ZY-LIBIAN","方正隶变"},
	    
	    {"ZY-SERIF", "Noto Serif"},
	    {"ZY-CODE", "Inconsolata"},
	    {"ZY-SYMBOL", "Noto Serif"},
	    {"ZY-HANDWRITTEN", "Niconne"},
	    {"ZY-SANSSERIF-B", "Quattrocento Sans"},
	    {"ZY-SANSSERIF", "Questrial"}
	    };
    /**系统字体路径映射表*/
    public static final String[][] SYSTEM_FONT_NAME_MAP = {
    	{"ZY-SYSTEM","/system/fonts/DroidSansFallback.ttf"},
    	{"ZY-CODE","/system/font/DroidSans.ttf"},
    	{"ZY-SERIF","/system/font/DroidSans.ttf"},
    	{"ZY-SYMBOL","/system/font/DroidSans.ttf"}
	    };

	private final static TypefaceManager mInstance = new TypefaceManager();
	/**
	 * Maps each lower-cased alias to a lower-cased target name; only mapFont writes it, and
	 * nothing shown here clears it.
	 */
	private HashMap<String, String> mFontNameMap = new HashMap<String, String>();
	private HashMap<String, File> mFontFileMap = new HashMap<String, File>();
	private ArrayList<String> mFontList = new ArrayList<String>();
	private ArrayList<TypefaceItem> mTypefaceBuff = new ArrayList<TypefaceItem>();
	
	private TTCFont mCurFont = new TTCFont();
	
	public static TypefaceManager getInstance(){
		return mInstance;
	}
	
	private TypefaceManager(){
	}
	
	public void addNewFont(String fontPath){
		try {
			// The key is the name returned for the file, lower-cased, not the file name; if that
			// lookup gives null, the font is ignored.
			String fontName = mCurFont.getFontName(fontPath);
			if(fontName == null) return;
			fontName = fontName.toLowerCase();
			mFontFileMap.put(fontName, new File(fontPath));
			mFontList.add(fontName);
			// Re-mapping lets a ZY-* alias pick up the new file when its target name now matches.
			mapZYFonts();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	public void refreshFonts(File fontLib){
		// Only the file map and list are cleared; alias names and cached Typefaces persist. If
		// storage is not mounted, the font library is skipped but system fonts are still added.
		mFontFileMap.clear();
		mFontList.clear();
		
		boolean mounted = true;
		try{
			String state = Environment.getExternalStorageState();
			if(!Environment.MEDIA_MOUNTED.equals(state))
				mounted = false;
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		if(mounted && fontLib.exists()){
			// The filter works only through side effects: it records each regular file and
			// recurses into subdirectories by listing them with itself. The arrays that list()
			// returns are ignored.
			FilenameFilter myFilter = new FilenameFilter(){
				String ttf = null;
				String fontName = null;
				File fontFile = null;

				@Override
				public boolean accept(File dir, String name) {
					File file = new File(dir, name);
					if(file.isFile()){
						ttf = dir + "/" + name;
						try {
							
							// Any exception here is swallowed by the empty catch, so files that
							// cannot be read as fonts are skipped.
							fontName = mCurFont.getFontName(ttf).toLowerCase();
							if (fontName==null)
								return true;
							fontFile = new File(ttf);
							mFontFileMap.put(fontName, fontFile);
							mFontList.add(fontName);
						}catch(Exception e){
						}
					}else
						file.list(this);
					return false;
				}
				
			};
			fontLib.list(myFilter);
		}
	
		//加载系统默认的字体。
		for(int i=0; i<SYSTEM_FONT_NAME_MAP.length; i++){	
			// A system entry is added only if its path exists on the device, and it is keyed by
			// the lower-cased alias.
			File key=new File(SYSTEM_FONT_NAME_MAP[i][1]);
			if(key.exists()){
				mFontFileMap.put(SYSTEM_FONT_NAME_MAP[i][0].toLowerCase(), key);
				mFontList.add(SYSTEM_FONT_NAME_MAP[i][0].toLowerCase());
			}
		}
		// Aliases are mapped last so that they see every file found. For example, if a Noto Serif
		// file exists, zy-serif is switched from the system path to that file.
		mapZYFonts();
	}
	
	
	public void releaseFonts(){
		mFontFileMap.clear();
		mFontList.clear();
	}

    public  List<String> getFontList() {
    	return mFontList;
    }
    
    public  boolean isSupportFont(String font){
    	// These three names count as supported even without a file, because getTypeFace has
    	// built-in fallbacks for them; the map lookup uses the name exactly as given.
    	return (mFontFileMap.containsKey(font)||font.compareToIgnoreCase("ZY-CODE")==0
    			||font.compareToIgnoreCase("ZY-SERIF")==0||font.compareToIgnoreCase("ZY-SYMBOL")==0);
    }
    
    public  void isSupportFont(String[] font, int len, boolean[] valid){
    	for(int i = 0; i<len; i++){
    		// Names are lower-cased to match the map keys. Entries that are not supported are left
    		// untouched in valid, so the caller must initialise it, and len must not exceed either
    		// array.
    		String fontName=font[i].toLowerCase();
    		if(mFontFileMap.containsKey(fontName)||fontName.compareToIgnoreCase("ZY-CODE")==0
        			||fontName.compareToIgnoreCase("ZY-SERIF")==0||fontName.compareToIgnoreCase("ZY-SYMBOL")==0){
    			System.out.println("support font:"+fontName);
    			valid[i]=true;
    		}
    	}
    }
    
    /**
     * 返回相关的TypeFace
     */
	@Override
	public Typeface getTypeFace(String fontName, int style){
		if(fontName==null){
			// A null name returns the platform default for the requested style and does not touch
			// the cache.
			return Typeface.defaultFromStyle(style);
		}
		
		Typeface tf=null;
		File file =mFontFileMap.get(fontName);
		if(file!=null) {
			//判断当前是否仍在使用的字体并返回
			for (int i = 0; i < mTypefaceBuff.size(); i++) {
				// Cache hits compare File references. An alias shares its target's File, so both
				// names hit one entry, while Files built by a later refreshFonts never match older
				// entries.
				if (mTypefaceBuff.get(i).file == file) {
					return mTypefaceBuff.get(i).tf;
				}
			}
			tf=addFont(fontName,file);
		}
		
		    
		    if(tf==null){
		    	// When there is no file or loading failed, three ZY names map to platform
		    	// families; next comes the configured family if EPUB font changes are enabled, and
		    	// the style default comes last.
		    	if(fontName.compareToIgnoreCase("ZY-CODE")==0)
		    		tf=Typeface.MONOSPACE;
		    	else if(fontName.compareToIgnoreCase("ZY-SERIF")==0)
		    		tf=Typeface.SERIF;
		    	else if(fontName.compareToIgnoreCase("ZY-SYMBOL")==0)
		    		tf=Typeface.SANS_SERIF;
				else if (ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont) {
		    		String currentFont = ConfigMgr.getInstance().getReadConfig().mFontFamily;
		    		// The configured family is looked up as stored, and a typeface loaded here is
		    		// cached under the configured File.
		    		File currentFile = mFontFileMap.get(currentFont);
		    		boolean hadTypefaceCache = false;
		    		if (currentFile != null) {
		    			//获取配置中的字体并返回
						for (int i = 0; i < mTypefaceBuff.size(); i++) {
							if (mTypefaceBuff.get(i).file == currentFile) {
								hadTypefaceCache = true;
								tf = mTypefaceBuff.get(i).tf;
								break;
							}
						}

						if(!hadTypefaceCache) {
							tf = addFont(fontName,currentFile);
						}
					}

					//最后获取系统字体
					if (tf == null) {
						tf = Typeface.defaultFromStyle(style);
					}
				}else{
		    		tf=Typeface.defaultFromStyle(style);
		    	}
		}
		return tf;
	}
	
	public void fixZYFontName(String[] fontName){
		// Each non-null entry becomes its mapped name when it is a known alias, and an empty
		// string otherwise, while null entries stay null. For example, {"ZY-SERIF", "Arial"}
		// becomes {"noto serif", ""}.
		if(fontName ==null) return;
		
		for(int i = 0; i< fontName.length; i++){
			if(fontName[i] == null)
				continue;
			String font = fontName[i].toLowerCase();
			if(mFontNameMap.containsKey(font)){
				fontName[i] = mFontNameMap.get(font);
			}else{
				fontName[i] = "";
			}
		}
	}
	
	private void mapZYFonts(){
		for(int i = 0; i< FONT_NAME_MAP.length; i++){
			mapFont(FONT_NAME_MAP[i][0], FONT_NAME_MAP[i][1]);
		}
	}
	
	private void mapFont(String zyName, String name){
		String font = name.toLowerCase();
		String zyFont = zyName.toLowerCase();
		// An existing mapping for an alias is kept and never overwritten.
		if(!mFontNameMap.containsKey(zyFont))
			mFontNameMap.put(zyFont, font);
		// The alias gets its target's file only when that font was found; otherwise it keeps any
		// file the system table gave it.
		File file = mFontFileMap.get(font);
		if(file != null)
			mFontFileMap.put(zyFont, file);
	}
	
	private Typeface addFont(String fontName,File file){
		Typeface typeface=null;
	    try
	    {
	    	// createFromFile throws RuntimeException when the file cannot be made into a font; the
	    	// catch returns null so that getTypeFace falls back.
	    	typeface=Typeface.createFromFile(file);
	    	if(mTypefaceBuff.size()<TYPEFACE_MAX_CACHE) {//如果没有超过缓存的最大值
	    		TypefaceItem tfi=new TypefaceItem();
				tfi.file=file;
				tfi.tf=typeface;
				mTypefaceBuff.add(tfi);
			}
			else{
				// When the cache is full, the oldest item is taken from the front, refilled and
				// appended, so with ten fonts cached, loading an eleventh evicts the first.
				TypefaceItem tfi=mTypefaceBuff.remove(0);
				tfi.file=file; tfi.tf=typeface;
				mTypefaceBuff.add(tfi);
			}
	    }
	    catch (RuntimeException rte){
	    	rte.printStackTrace();
	    }
		return typeface;
	}
	/**
	 * 系统字体是否支持
	 */
	@Override
	public boolean isSystemFontSupport(String fontName) {
		return true;
	}
	
	@Override
	public boolean isHyFontSupport(String font) {
		// These are fixed answers: system fonts are always reported supported, and Hy fonts never
		// are and have no path.
		return false;
	}

	@Override
	public String getHyFontPath(String font) {
		return null;
	}
}
