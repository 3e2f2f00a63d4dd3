/*
 * Writes an audit record after each insert, update or delete of an entity, unless checkIsLog
 * vetoes it. Each post hook builds a SysLog with a type letter (A, U or D), the entity class name
 * and content, then hands it to saveLog. saveLog adds the current user, the menu id that
 * WebInterceptor put in its thread-local, and the request origin. Updates log only the changed
 * plain columns as old=>new pairs; inserts and deletes log a JSON snapshot of the object. The
 * services are looked up from Spring on every call rather than injected.
 */
package net.torlevo.tech.base.bean;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.Column;
import javax.servlet.http.HttpServletRequest;

import net.torlevo.tech.privilege.entity.SysLog;
import net.torlevo.tech.privilege.service.SysLogConfigVueService;
import net.torlevo.tech.privilege.service.SysLogService;
import net.torlevo.tech.privilege.service.impl.SysLogConfigVueServiceImpl;
import net.torlevo.tech.privilege.service.impl.SysLogServiceImpl;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.util.SpringUtils;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.DirectToFieldChangeRecord;
import org.eclipse.persistence.queries.DeleteObjectQuery;
import org.eclipse.persistence.queries.InsertObjectQuery;
import org.eclipse.persistence.queries.UpdateObjectQuery;
import org.eclipse.persistence.sessions.changesets.ChangeRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class LoggerEntityListener  extends DescriptorEventAdapter {
	private static Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);
    @Override
    public void postUpdate(DescriptorEvent event) {
        // The superclass hook runs before the log check, so it runs even for entities that are not
        // logged.
        super.postUpdate(event);
        if (!checkIsLog(event)){
            return;
        }
        SysLog sysLog=new SysLog();
        sysLog.setLogType("U");
        sysLog.setEntityName(event.getDescriptor().getJavaClassName());
        try {
			StringBuilder sb=new StringBuilder();
			// A postUpdate event carries an UpdateObjectQuery; if the cast fails, the catch below
			// prints the error and nothing is logged.
			UpdateObjectQuery updateQ=(UpdateObjectQuery)event.getQuery();
			sb.append("主键:"+updateQ.getPrimaryKey()+";");
			// The length of the primary-key prefix is kept so that, after the loop, a longer
			// builder shows that at least one field change was appended.
			int head = sb.length();
			List<ChangeRecord> chgRecLs = updateQ.getObjectChangeSet().getChanges();
			for (ChangeRecord chg : chgRecLs) {
				// Only direct-to-field records hold a plain old and new column value; relationship
				// and other change records are skipped.
				if (!(chg instanceof DirectToFieldChangeRecord)) {
					continue;
				}
				DirectToFieldChangeRecord dirChg = (DirectToFieldChangeRecord) chg;
				// Bookkeeping attributes are left out, so an update that only touches updTim and
				// idevVersionUse leaves the length equal to head and saves no log.
				if (!Arrays.asList("recNam", "recTim", "updNam", "updTim", "idevVersionUse").contains(chg.getAttribute())){
					// Each change is appended as attribute:old=>new; for example, a name going
					// from a to b adds "name:a=>b;".
					sb.append(chg.getAttribute()+":"+dirChg.getOldValue()+"=>"+dirChg.getNewValue()+";");
				}
			}
			if(sb.length() > head){
				sysLog.setLogContent(sb.toString());
				saveLog(sysLog);
			}
        } catch (Exception e) {
			// The exception is printed and swallowed, so a logging failure does not propagate out
			// of the update event.
			e.printStackTrace();
		} 
    }
    @Override
    public void postDelete(DescriptorEvent event) {
        super.postDelete(event);
        if (!checkIsLog(event)){
            return;
        }
        DeleteObjectQuery query = (DeleteObjectQuery) event.getQuery();

        SysLog sysLog=new SysLog();
        sysLog.setLogType("D");
        sysLog.setEntityName(event.getDescriptor().getJavaClassName());
        try {
            StringBuilder sb = new StringBuilder();
            // The content is the JSON snapshot of the deleted object; the primary key is turned
            // into a string with +"", so a null key becomes "null".
            sb.append(iterAllFields(event.getSource(), query.getPrimaryKey()+""));
            sysLog.setLogContent(sb.toString());
            saveLog(sysLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void postInsert(DescriptorEvent event) {
        // call super if you use session events
        super.postInsert(event);
        if (!checkIsLog(event)){
            return;
        }
        SysLog sysLog=new SysLog();
        sysLog.setLogType("A");
        sysLog.setEntityName(event.getDescriptor().getJavaClassName());
        // Unlike the update and delete hooks, there is no try/catch here, so an exception from
        // saveLog propagates to the code that triggered the insert.
        InsertObjectQuery insertQ=(InsertObjectQuery)event.getQuery();
        sysLog.setLogContent(iterAllFields(event.getSource(),insertQ.getPrimaryKey()+""));
        saveLog(sysLog);
    }
    private String iterAllFields(Object model, String pkId){
        StringBuilder sb = new StringBuilder();
        // 获取实体类的所有属性，返回Field数组
        Field[] field = model.getClass().getDeclaredFields(); 
        // LinkedHashMap keeps insertion order, so "主键" comes first and the fields follow in the
        // order getDeclaredFields returns them.
        JSONObject chgObj = new JSONObject(new LinkedHashMap());
        chgObj.put("主键", pkId);
        for (int j = 0; j < field.length; j++) { // 遍历所有属性
            try {
	            field[j].setAccessible(true); // 设置属性是可以访问的(私有的也可以)
	            Column column = field[j].getAnnotation(Column.class);
	            // Only fields that carry @Column are written.
	            if(column==null){
	            	continue;
	            }
	            String name = field[j].getName(); // 得到属性名

	            Object value = field[j].get(model); // 得到属性值
	            // Null values are left out entirely rather than written as null.
	            if(value == null){
	                continue;
	            }
                
	            // The value is stored as its toString form; for example, an Integer 5 becomes "5".
	            chgObj.put(name, value+"");
            }catch (Exception e) {
                // A failure on one field is printed and the loop moves on to the next field.
                e.printStackTrace();
            }
        }
        return chgObj.toJSONString();
    }
    private void saveLog(SysLog sysLog){
        SysLogService sysLogService = SpringUtils.getBean(SysLogServiceImpl.class);
        sysLog.setUserId(HdUtils.getCurUserId());
        // The menu id comes from the thread-local that WebInterceptor.preHandle sets for the
        // current request thread.
        sysLog.setMenuId(WebInterceptor.hdmenuId.get());
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // 请求之外（如定时任务）没有来源地址
        if (attributes != null) {
            HttpServletRequest request = attributes.getRequest();
            // The remote address and the request URI are joined with no separator and stored
            // together as the user's IP.
            sysLog.setUserIp(request.getRemoteAddr()+request.getRequestURI());
        }
        sysLogService.saveone(sysLog);
    }

    /**
     * @Description  判断业务实体保存是否需要进行日志保存
     */
    private boolean checkIsLog(DescriptorEvent event){
        // SysLog itself is excluded, so saving the audit record does not try to log itself again.
        if ("net.torlevo.tech.privilege.entity.SysLog".equals(event.getDescriptor().getJavaClassName())){
            return false;
        }
        String classNam = event.getDescriptor().getJavaClassName();
        SysLogConfigVueService config = SpringUtils.getBean(SysLogConfigVueServiceImpl.class);
        // needLog decides by class: 1 means log, and 0 defers to the menu setting. Any other value
        // means do not log; for example, rs=0 with menu "m1" asks needMenuLog("m1"), while rs=2
        // returns false.
        int rs=config.needLog(classNam);
        if (rs==0){
            String menuId = WebInterceptor.hdmenuId.get();
            if (menuId==null){ //用户登录etc
                return false;
            }
            return config.needMenuLog(menuId);
        }
        return rs==1;
    }
}
