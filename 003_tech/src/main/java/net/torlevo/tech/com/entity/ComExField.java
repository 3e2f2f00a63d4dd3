/*
 * Persists a grid/form field setting row in COM_EX_FIELD and pairs it with a ComExColumn that is
 * not persisted and supplies the underlying column's metadata. The column accessors forward
 * straight to that ComExColumn, so callers and JSON output see one flat object that holds both the
 * field's layout settings and its column's name, type, length and defaults. Constructors copy
 * values from an existing ComExField and attach a given column, putting in an empty ComExColumn
 * when none is passed, so the forwarding accessors have an object to reach after construction.
 */
package net.torlevo.tech.com.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.torlevo.tech.base.bean.AuditEntityBean;
import net.torlevo.tech.util.HdUtils;

@Entity
@Table(name = "COM_EX_FIELD")
public class ComExField extends AuditEntityBean{

	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "EX_FIELD_ID")
	private String exFieldId;
	@Column(name = "GRID_CODE")
	private String gridCode;
	@Column(name = "USE_FLG")
	private String useFlg;
	@Column(name = "FORM_SPAN")
	private BigDecimal formSpan;
	@Column(name = "FORM_XS")
	private BigDecimal formXs;
	@Column(name = "GRID_WIDTH")
	private BigDecimal gridWidth;
	@Column(name = "DEFAULT_VALUE")
	private String defaultValue;
	@Column(name = "PLACE_HOLDER")
	private String placeHolder;
	@Column(name = "RULES")
	private String rules;
	@Column(name = "COLUMN_ID")
	private String columnId;
	@Column(name = "FORMATTER")
	private String formatter;
	@Column(name = "SORT_NO")
	private String sortNo;
	@Transient
	@JsonIgnore
	private ComExColumn comExColumn;
	/**
	 * Starts with an empty ComExColumn so the forwarding setters can be called on a fresh
	 * instance, for example while filling it property by property.
	 */
	public ComExField() {
		comExColumn = new ComExColumn();
	}
	/**
	 * Copy constructor: when comExField is null the copied fields stay null and only the column is
	 * attached; the audit names and times are copied through the inherited setters.
	 */
	public ComExField(ComExField comExField,ComExColumn comExColumn) {
		if(comExField!=null) {
			this.exFieldId = comExField.exFieldId;
			this.gridCode = comExField.gridCode;
			this.useFlg = comExField.useFlg;
			this.formSpan = comExField.formSpan;
			this.formXs = comExField.formXs;
			this.gridWidth = comExField.gridWidth;
			this.defaultValue = comExField.defaultValue;
			this.placeHolder = comExField.placeHolder;
			this.rules = comExField.rules;
			this.columnId = comExField.columnId;
			this.formatter = comExField.formatter;

			this.setUpdNam(comExField.getUpdNam());
			this.setUpdTim(comExField.getUpdTim());
			this.setRecNam(comExField.getRecNam());
			this.setRecTim(comExField.getRecTim());
			
		}
		this.comExColumn = comExColumn==null?new ComExColumn():comExColumn;
		
	}
	/**
	 * Takes gridCode from the argument rather than from the source, and sets formSpan to 12 and
	 * formXs to 24 as defaults for the case where comExField is null.
	 */
	public ComExField(ComExField comExField,ComExColumn comExColumn,String gridCode) {
		this.gridCode = gridCode;
		this.formSpan = new BigDecimal(12);
		this.formXs = new BigDecimal(24);
		if(comExField!=null) {
			this.exFieldId = comExField.exFieldId;
			this.useFlg = comExField.useFlg;
			// With a source present, its formSpan and formXs replace the defaults set above, even
			// when they are null.
			this.formSpan = comExField.formSpan;
			this.formXs = comExField.formXs;
			this.gridWidth = comExField.gridWidth;
			this.defaultValue = comExField.defaultValue;
			this.placeHolder = comExField.placeHolder;
			this.rules = comExField.rules;
			this.columnId = comExField.columnId;
			this.formatter = comExField.formatter;

			this.setUpdNam(comExField.getUpdNam());
			this.setUpdTim(comExField.getUpdTim());
			this.setRecNam(comExField.getRecNam());
			this.setRecTim(comExField.getRecTim());
			
		}
		this.comExColumn = comExColumn==null?new ComExColumn():comExColumn;
	}
	public String getExFieldId() {
		return exFieldId;
	}
	public void setExFieldId(String exFieldId) {
		this.exFieldId = exFieldId;
	}
	public String getGridCode() {
		return gridCode;
	}
	public void setGridCode(String gridCode) {
		this.gridCode = gridCode;
	}
	public String getUseFlg() {
		return useFlg;
	}
	public void setUseFlg(String useFlg) {
		this.useFlg = useFlg;
	}
	public BigDecimal getFormSpan() {
		return formSpan;
	}
	public void setFormSpan(BigDecimal formSpan) {
		this.formSpan = formSpan;
	}
	/**
	 * Passes code group "IDV_FORM_SPAN" and formSpan's text to HdUtils.getSysCodeName; a span of
	 * 12 is looked up as "12", and a null span as the text "null".
	 */
	public String getFormSpanStr() {
		return HdUtils.getSysCodeName("IDV_FORM_SPAN", this.formSpan+"");
	}
	public BigDecimal getFormXs() {
		return formXs;
	}
	public void setFormXs(BigDecimal formXs) {
		this.formXs = formXs;
	}
	public BigDecimal getGridWidth() {
		return gridWidth;
	}
	public void setGridWidth(BigDecimal gridWidth) {
		this.gridWidth = gridWidth;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getPlaceHolder() {
		return placeHolder;
	}
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}
	public String getRules() {
		return rules;
	}
	public void setRules(String rules) {
		this.rules = rules;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public ComExColumn getComExColumn() {
		return comExColumn;
	}
	public void setComExColumn(ComExColumn comExColumn) {
		this.comExColumn = comExColumn;
	}
	
	/**
	 * From here down, accessors read and write the attached ComExColumn instead of this entity's
	 * own fields; they need comExColumn to be non-null, which holds after any constructor unless
	 * setComExColumn is later given null.
	 */
	public String getExColumnId() {
		return this.comExColumn.getExColumnId();
	}
	public void setExColumnId(String exColumnId) {
		this.comExColumn.setExColumnId(exColumnId);
	}
	
	public String getTableName() {
		return this.comExColumn.getTableName();
	}
	public void setTableName(String tableName) {
		this.comExColumn.setTableName(tableName);
	}
	
	public String getColumnName() {
		return this.comExColumn.getColumnName();
	}
	public void setColumnName(String columnName) {
		this.comExColumn.setColumnName(columnName);
	}
	
	public String getColumnComment() {
		return this.comExColumn.getColumnComment();
	}
	public void setColumnComment(String columnComment) {
		this.comExColumn.setColumnComment(columnComment);
	}
	
	public String getColumnType() {
		return this.comExColumn.getColumnType();
	}
	public void setColumnType(String columnType) {
		this.comExColumn.setColumnType(columnType);
	}
	public String getColumnTypeStr() {
		return this.comExColumn.getColumnTypeStr();
	}
	
	public BigDecimal getColumnRequire() {
		return this.comExColumn.getColumnRequire();
	}
	public void setColumnRequire(BigDecimal columnRequire) {
		this.comExColumn.setColumnRequire(columnRequire);
	}
	
	public BigDecimal getColumnLen() {
		return this.comExColumn.getColumnLen();
	}
	public void setColumnLen(BigDecimal columnLen) {
		this.comExColumn.setColumnLen(columnLen);
	}

	public BigDecimal getColumnScale() {
		return this.comExColumn.getColumnScale();
	}
	public void setColumnScale(BigDecimal columnScale) {
		this.comExColumn.setColumnScale(columnScale);
	}
	
	
	
	/**
	 * Refers to the column's own default value, separate from this field's defaultValue property
	 * above.
	 */
	public String getColumnDefaultValue() {
		return this.comExColumn.getDefaultValue();
	}
	public void setColumnDefaultValue(String defaultValue) {
		this.comExColumn.setDefaultValue(defaultValue);
	}
	public String getFormatter() {
		return formatter;
	}
	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	public String getSortNo() {
		return sortNo;
	}
	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}
	
	
}
