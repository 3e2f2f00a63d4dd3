/*
 * Guards updates to AuditEntityBean entities with an optimistic check before they are written. The
 * old updTim value from the change set must equal the entity's idevVersionUse, read as epoch
 * milliseconds, once turned into a Timestamp. On a mismatch it throws HdRunTimeException, which
 * stops the update. Other entities pass straight through.
 */
package net.torlevo.tech.base.bean;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.DirectToFieldChangeRecord;
import org.eclipse.persistence.queries.UpdateObjectQuery;
import org.eclipse.persistence.sessions.changesets.ChangeRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OptLockListener extends DescriptorEventAdapter {
	private static Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);
    /**
     * 判断数据是否已经被修改（通过矫正时间判断）
     */
	@Override
    public void preUpdateWithChanges(DescriptorEvent event) {
    	// Sources that are not AuditEntityBean skip the check and go on to the superclass call.
    	if(event.getSource() instanceof AuditEntityBean) {
	    	AuditEntityBean bean = (AuditEntityBean) event.getSource();
	    	Long nowVersion = bean.getIdevVersionUse();
	    	Object dboldVer=null;
	    	UpdateObjectQuery updateQ=(UpdateObjectQuery)event.getQuery();
			List<ChangeRecord> chgRecLs = updateQ.getObjectChangeSet().getChanges();
			for (ChangeRecord chg : chgRecLs) {
				if (!(chg instanceof DirectToFieldChangeRecord)) {
					continue;
				}
				DirectToFieldChangeRecord dirChg = (DirectToFieldChangeRecord) chg;
				// Only updTim's old value is used; if updTim is not in the change set, dboldVer
				// stays null and the check is skipped.
				if ("updTim".equals(chg.getAttribute())) {
					dboldVer=dirChg.getOldValue();
					break;
				}
			}
			// The check runs only when both values are present, and the match must be exact to the
			// millisecond.
			if (dboldVer!=null && nowVersion!=null&&!dboldVer.equals(new Timestamp(nowVersion))) {
				throw new HdRunTimeException("数据不一致,请重新读取");
			}
	    }
		super.preUpdateWithChanges(event);
	}
	
}
