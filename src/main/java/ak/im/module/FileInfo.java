/*
 * Takes a snapshot of one file or directory at construction time: its name, pinyin, sort letter,
 * type, modification time, size text and icon resource are all computed once from the filesystem
 * and never refreshed. equals compares every derived field, so two snapshots of the same path
 * differ after the file changes.
 */
package ak.im.module;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import im.utils.FileUtil;
import im.utils.PinyinUtils;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import java.io.File;

public class FileInfo {
	private String absPath;
	private int imageResID;
	private String name;
	private String type;
	private long longTime;
	private String strTime;
	private long longSize;
	private String strSize;
	private boolean isDir;
	
	private String namepy;
	private String parentabsPath;

	private String nameFirstChar = null;
	private String sortLetters = null;
	/**
	 * A missing path still builds an instance, since File reports length 0, time 0 and not a
	 * directory.
	 */
	public FileInfo(String absPath) {
		this.absPath = absPath;
		File file = new File(this.absPath);
		parentabsPath = file.getParent();
		name = file.getName();
		
		this.namepy = PinyinUtils.getPingYin(name);
		this.nameFirstChar = PinyinUtils.getPinYinHeadChar(name);

		// "#" is the default bucket for names whose pinyin does not start with a Latin letter,
		// e.g. "1.txt" gives "#", while pinyin "wenjian" gives "W".
		sortLetters = "#";
		if(namepy!=null&&!namepy.isEmpty()&&!"".equals(namepy.trim())){
			String sortString = namepy.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortLetters = sortString.toUpperCase();
			}
		}

		isDir = file.isDirectory();
		type = FileUtil.getFileType(name, isDir);
		longTime = file.lastModified();
		strTime = TimeUtils.getDate(longTime, "yyyy-MM-dd HH:mm:ss");
		if (!isDir) {
			longSize = file.length();
			strSize = FileUtil.longSizeToStr(longSize);
		} else {
			// Directories report size 0, and their size text is the count from getDirs followed by
			// a string resource suffix.
			longSize = 0;
			strSize = FileUtil.getDirs(absPath) + ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.file_count_ex);
		}
		imageResID = FileUtil.getImageResId(type);
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections won't use it. Every string
	 * field on this side must be non-null, or the comparison throws.
	 */
	public boolean equals(FileInfo file){
		if(file==null){
			return false;
		}

		return this.getAbsPath().equals(file.getAbsPath())
				&& this.getImageResID()==file.getImageResID()
				&& this.getLongSize()==file.getLongSize()
				&& this.getLongTime()==file.getLongTime()
				&& this.getName().equals(file.getName())
				&& this.getNameFirstChar().equals(file.getNameFirstChar())
				&& this.getNamepy().equals(file.getNamepy())
				&& this.getParentabsPath().equals(file.getParentabsPath())
				&& this.getSortLetters().equals(file.getSortLetters())
				&& this.getStrSize().equals(file.getStrSize())
				&& this.getStrTime().equals(file.getStrTime())
				&& this.getType().equals(file.getType());
	}

	public String getAbsPath() {
		return absPath;
	}

	public int getImageResID() {
		return imageResID;
	}

	public long getLongSize() {
		return longSize;
	}

	public long getLongTime() {
		return longTime;
	}

	public String getName() {
		return name;
	}

	public String getNameFirstChar() {
		return nameFirstChar;
	}

	public String getNamepy() {
		return namepy;
	}

	public String getParentabsPath() {
		return parentabsPath;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getStrSize() {
		return strSize;
	}

	public String getStrTime() {
		return strTime;
	}

	public String getType() {
		return type;
	}

	public boolean isDir() {
		return isDir;
	}
}
