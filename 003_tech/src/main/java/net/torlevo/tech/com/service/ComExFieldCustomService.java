/*
 * Contract to search ComExField records as a grid, fetch one by id, and save one field or a whole
 * list, each save answering with an HdMessageCode.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComExField;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

public interface ComExFieldCustomService {
	HdGrid find(HdQuery hdQuery);
	ComExField findone(String exFieldId);
	HdMessageCode saveone(ComExField comexfield);
	HdMessageCode saveAll(List<ComExField> comexfields);
}
