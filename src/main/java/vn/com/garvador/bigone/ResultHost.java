package vn.com.garvador.bigone;

import java.util.Vector;

import unnamed.BaseList;

/**
 * A screen that shows a list of search results: the list widget and the entries it holds.
 */
public interface ResultHost {

	BaseList getResultList();

	/**
	 * The entries behind the list, apart from the widget that draws them.
	 */
	Vector getResults();
}
