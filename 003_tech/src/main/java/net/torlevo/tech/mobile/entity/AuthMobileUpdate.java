/*
 * JPA entity for the AUTH_MOBILE_UPDATE table, with one row per mobile release record keyed by a
 * string id and audit columns inherited from AuditEntityBean. AuthMobileUpdateServiceImpl saves,
 * updates, deletes and lists these rows, and it picks the newest row by comparing versionNo
 * values.
 */
package net.torlevo.tech.mobile.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import net.torlevo.tech.base.bean.AuditEntityBean;

/**
* 手机版本管理
*
*/
@Entity
@Table(name = "AUTH_MOBILE_UPDATE")
public class AuthMobileUpdate extends AuditEntityBean {
    private static final long serialVersionUID = 1L;
    /**
    * 主键
    */
    @Id
    @Column(name = "UPDATE_ID")
    private String updateId;
    /**
    * 更新内容
    */
    @Column(name = "UPDATE_MSG")
    private String updateMsg;
    /**
    * 备注
    */
    @Column(name = "REMARK")
    private String remark;
    /**
    * 版本号
    */
    @Column(name = "VERSION_NO")
    private String versionNo;
    /**
    * 是否强制更新
    */
    @Column(name = "IS_MUST")
    private String isMust;

    public String getUpdateId(){
        return updateId;
    }
    public void setUpdateId(String updateId){
        this.updateId = updateId;
    }
    public String getUpdateMsg(){
        return updateMsg;
    }
    public void setUpdateMsg(String updateMsg){
        this.updateMsg = updateMsg;
    }
    public String getRemark(){
        return remark;
    }
    public void setRemark(String remark){
        this.remark = remark;
    }
    /**
     * The version is stored as text. findLast in the service finds the newest release with a
     * segment-wise version comparator, not by this string's sort order.
     */
    public String getVersionNo(){
        return versionNo;
    }
    public void setVersionNo(String versionNo){
        this.versionNo = versionNo;
    }
    /**
     * This flag is kept as a String, and no values are checked here.
     */
    public String getIsMust(){
        return isMust;
    }
    public void setIsMust(String isMust){
        this.isMust = isMust;
    }

}
