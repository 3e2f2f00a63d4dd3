/*
 * JPA entity for the COM_SEARCH table. Each row ties a menu to a class that supplies searchable
 * records, along with a search code and the time the index was last rebuilt. Audit fields come
 * from AuditEntityBean. menuName is not persisted, and only the two-argument constructor fills it
 * when a query builds the entity together with the menu's text.
 */
package net.torlevo.tech.com.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.torlevo.tech.base.bean.AuditEntityBean;

@Entity
@Table(name = "COM_SEARCH")
public class ComSearch extends AuditEntityBean{

    private static final long serialVersionUID = 1L;
    @Column(name = "FLUSH_TIM")
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm")
    private Timestamp flushTim;
    @Id
    @Column(name = "SEARCH_ID")
    private String searchId;
    @Column(name = "MENU_ID")
    private String menuId;
    /**
     * Fully qualified name of a class that is loaded by reflection. It must implement
     * SearchInterface and have an accessible no-argument constructor.
     */
    @Column(name = "ENTITY_NAME")
    private String entityName;
    @Column(name = "INDEX_NAME")
    private String indexName;
    /**
     * Compared with the codes passed to addContent to choose which configurations reindex a single
     * record.
     */
    @Column(name = "SEARCH_CODE")
    private String searchCode;
    
    @Transient
    private String menuName;
    
    public ComSearch() {

    }

    /**
     * Copies every persisted field, then copies the four audit fields through setters because they
     * live in the superclass, and finally adds the menu name. The constructor expression in the
     * find query uses it.
     */
    public ComSearch(ComSearch comSearch,String menuName){
    	this.flushTim  = comSearch.flushTim;
    	this.searchId  = comSearch.searchId;
    	this.menuId    = comSearch.menuId;
    	this.entityName= comSearch.entityName;
    	this.indexName = comSearch.indexName;
    	this.searchCode= comSearch.searchCode;
    	
    	this.setRecNam(comSearch.getRecNam());
    	this.setRecTim(comSearch.getRecTim());
    	this.setUpdNam(comSearch.getUpdNam());
    	this.setUpdTim(comSearch.getUpdTim());
    	
    	this.menuName = menuName;
    }

	public Timestamp getFlushTim() {
		return flushTim;
	}

	public void setFlushTim(Timestamp flushTim) {
		this.flushTim = flushTim;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}
	
    public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
