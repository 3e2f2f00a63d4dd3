/*
 * Contract with one method that takes an HdQuery and returns nothing.
 */
package net.torlevo.tech.com.service;

import net.torlevo.tech.base.bean.HdQuery;

public interface TestIdevService {
	void testFindBySql(HdQuery hdQuery);
}
