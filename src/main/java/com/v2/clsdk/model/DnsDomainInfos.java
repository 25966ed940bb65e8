/*
 * Holds two lists of DnsDomain entries, one in china and one in abroad, each with a getter and
 * setter; toString joins both lists into one comma-terminated string, with the abroad entries
 * first.
 */
package com.v2.clsdk.model;

import java.util.List;

@SuppressWarnings("unused")
public class DnsDomainInfos {

	/**
	 * 国内域名列表
	 */
	private List<DnsDomain> china;

	public List<DnsDomain> getChina() {
		return china;
	}

	public void setChina(List<DnsDomain> china) {
		this.china = china;
	}

	/**
	 * 国外域名列表
	 */
	private List<DnsDomain> abroad;

	public List<DnsDomain> getAbroad() {
		return abroad;
	}

	public void setAbroad(List<DnsDomain> abroad) {
		this.abroad = abroad;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		// A null or empty list adds nothing, so with both lists absent the result is the empty
		// string; each non-null entry is followed by a comma, so two entries give "a,b,".
		if (abroad != null && abroad.size() > 0) {
			int size = abroad.size();
			DnsDomain[] array = new DnsDomain[size];
			abroad.toArray(array);
			for (int i = 0; i < size; ++i) {
				DnsDomain item = array[i];
				if (item != null) {
					stringBuilder.append(item.toString()).append(",");
				}
			}
		}

		if (china != null && china.size() > 0) {
			int size = china.size();
			DnsDomain[] array = new DnsDomain[size];
			china.toArray(array);
			for (int i = 0; i < size; ++i) {
				DnsDomain item = array[i];
				if (item != null) {
					stringBuilder.append(item.toString()).append(",");
				}
			}
		}

		return stringBuilder.toString();
	}
}
