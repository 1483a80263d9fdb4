/*
 * Describes a subscribable source: its id, head image, name and count. It is mapped for xUtils
 * storage by gzhid. Two instances count as equal when their gzhid values match, and hashCode
 * follows the same id.
 */
package com.ralnoro.bluevideo.model;

import com.lidroid.xutils.db.annotation.Id;

public class Gzh {
	/**
	 * Marks gzhid as the key column for xUtils database storage.
	 */
	@Id(column = "gzhid")
	private String gzhid;
	private String headimage;
	private String sourcename;
	private String count;

	public String getGzhid() {
		return gzhid;
	}

	public void setGzhid(String gzhid) {
		this.gzhid = gzhid;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	@Override
	public boolean equals(Object o){
		
		boolean b;
		// A null argument, a non-Gzh argument or a null own gzhid each throws inside the try, and
		// all of them end as false.
		try {
			Gzh g=(Gzh)o;
			 b=gzhid.equals(g.getGzhid());
		} catch (Exception e) {
			 b=false;
		}
		return b;
	}

	@Override
	public int hashCode() {
		// This agrees with equals, since both use only gzhid; a null id hashes to 0.
		return gzhid == null ? 0 : gzhid.hashCode();
	}

}
