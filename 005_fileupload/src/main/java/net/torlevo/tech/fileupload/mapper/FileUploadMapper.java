/*
 * MyBatis mapper for upload records. Every statement takes the table name as an argument, so one
 * mapper serves whichever table the services configure. Records are tied to a group through the
 * entity_id column.
 */
package net.torlevo.tech.fileupload.mapper;

import java.util.List;

import net.torlevo.tech.fileupload.entity.ComFileUpload;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface FileUploadMapper {

	// 根据业务id
	@Select("select * from ${tableName} a where a.entity_id=#{entityId}")
	public List<ComFileUpload> findByEntityId(@Param("tableName") String tableName, @Param("entityId") String entityId);

	/**
	 * ${tableName} is pasted into the SQL text as-is, while #{uploadId} is bound as a parameter.
	 * Returns null when no row matches.
	 */
	@Select("select * from ${tableName} a where a.upload_id=#{uploadId}")
	public ComFileUpload findById(@Param("tableName") String tableName, @Param("uploadId") String uploadId);

	/**
	 * Returns the number of deleted rows, or 0 when the id is unknown.
	 */
	@Delete("delete from ${tableName} where upload_id=#{uploadId}")
	public int remove(@Param("tableName") String tableName, @Param("uploadId") String uploadId);

	/**
	 * The column list and the value list must stay in the same order. UPLOAD_ID comes from the
	 * entity, so callers assign it before saving.
	 */
	@Insert("insert into ${tableName}(UPLOAD_ID,FILE_NAME,FILE_PATH,FILE_SIZE,ENTITY_ID,ENTITY_NAME,FILE_UUID,REC_NAM,REC_TIM,UPD_NAM,UPD_TIM) values(#{upload.uploadId}, #{upload.fileName}, #{upload.filePath}, #{upload.fileSize}, #{upload.entityId}, #{upload.entityName}, #{upload.fileUuid}, #{upload.recNam}, #{upload.recTim}, #{upload.updNam}, #{upload.updTim})")
	public int save(@Param("tableName") String tableName, @Param("upload") ComFileUpload upload);

	/**
	 * 将 uploadIds 中的所有记录的 entity_id 更新为 entityId
	 *
	 * @return 更新的数据行数,没有数据更新则返回0
	 */
	@Update("<script>update ${tableName} set entity_id=#{entityId} where upload_id in "
			+ " <foreach item='uploadId' index='index' collection='uploadIds' open='(' separator=',' close=')'>"
			+ "  #{uploadId} " + "</foreach></script>")
	public int updateByGroupId(@Param("tableName") String tableName, @Param("entityId") String entityId,
			@Param("uploadIds") List<String> uploadIds);
}
