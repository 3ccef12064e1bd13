/*
 * Mutable bean for one area of the address tree. Areas link upward through pid, so a province's
 * cities are the areas whose pid equals the province's id.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One area (province, city or district) of the address list, read from the XML file or the
 * address table. pid is the id of the parent area.
 */
public class NDAddressModel {

	private int id;
	private String name;
	private String subname;
	private int pid;
	private String type;
	private String pinyin;
	/**
	 * Held as an int, so any leading zero in the source text is lost when the value is stored.
	 */
	private int areano;
	private int od;	// order

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubname() {
		return subname;
	}
	public void setSubname(String subname) {
		this.subname = subname;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public int getAreano() {
		return areano;
	}
	public void setAreano(int areano) {
		this.areano = areano;
	}
	public int getOd() {
		return od;
	}
	public void setOd(int od) {
		this.od = od;
	}
}
