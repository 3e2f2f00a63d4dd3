package net.torlevo.tech.util.ftp;

import org.apache.commons.pool2.PooledObject;

/**
 * <p>
 * 功  能: 连接池对象接口
 * <p>
 */
public interface PooledObjectFactory<T>{

	//创建一个对象
	
	PooledObject<T> makeObject();
	//激活某个连接池对象
	void activateObject(PooledObject<T> pooled) ;
	 
	// 使某个连接池对象处于钝化状态   
    void passivateObject(PooledObject<T> pooled) ;

   // 验证当前连接池对象是否有效   
    boolean validateObject(PooledObject<T> pooled) ;   

    // 销毁当前连接池对象   
    void destroyObject(PooledObject<T> pooled) ;   	
	
}
