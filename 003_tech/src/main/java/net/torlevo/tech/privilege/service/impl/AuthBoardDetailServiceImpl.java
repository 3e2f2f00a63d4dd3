/*
 * Stores and reads AuthBoardDetail rows through JpaUtils. It can list them all under an HdQuery,
 * load one by id, and delete one or a list. A single row is inserted when it has no id and updated
 * when it does.
 */
package net.torlevo.tech.privilege.service.impl;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthBoardDetail;
import net.torlevo.tech.privilege.service.AuthBoardDetailService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AuthBoardDetailServiceImpl implements AuthBoardDetailService {

	@Override
	public HdGrid find(HdQuery hdQuery) {

		// The always-true condition applies no filter, so every detail row is selected and the
		// parameter list stays empty.
		String jpql = "select a from AuthBoardDetail a where 1=1 ";

		/* jpql params */
		QueryParamLs paramLs = new QueryParamLs();

		return JpaUtils.findAll(jpql, paramLs, hdQuery);
	}

	@Override
	public AuthBoardDetail findone(String detailId) {

		return JpaUtils.findById(AuthBoardDetail.class, detailId);
	}

	@Override
	@Transactional
	public void removeAll(List<AuthBoardDetail> authboarddetailLs) {

		// Each removal runs inside this method's transaction, so a runtime failure partway through
		// rolls back the earlier removals.
		for (AuthBoardDetail detail : authboarddetailLs) {
			remove(detail.getDetailId());
		}
	}

	@Override
	@Transactional
	public void remove(String detailId) {

		JpaUtils.remove(AuthBoardDetail.class, detailId);
	}

	@Override
	@Transactional
	public HdMessageCode saveone(AuthBoardDetail authboarddetail) {

		// A blank id marks a new row, which gets a fresh UUID and is inserted; any other id is
		// treated as existing and updated.
		if (HdUtils.strIsNull(authboarddetail.getDetailId())) {
			authboarddetail.setDetailId(HdUtils.genUuid());
			JpaUtils.save(authboarddetail);
		}
		else {
			JpaUtils.update(authboarddetail);
		}

		HdMessageCode msg = new HdMessageCode();
		msg.setData(authboarddetail);
		return msg;
	}

}
