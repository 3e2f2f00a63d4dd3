/*
 * Declares four RedisTemplate beans that share the Lettuce connection factory. They exist only
 * when spring.session.store-type is "redis". Shiro sessions and authorization info get string keys
 * with the template's default value serialization, tokens are stored as plain strings, and the
 * general "redisTemplate" stores any object as typed JSON. The Shiro cache managers autowire the
 * first two as optional fields, and the Redis token manager looks up the third by name.
 */
package net.torlevo.tech.shiro;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.session.Session;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
@ConditionalOnProperty(prefix = "spring.session", name = "store-type", havingValue = "redis")
public class ShiroRedisTemplate {

    @Bean
    public RedisTemplate<String, Session> shiroSessionRedisTemplate(LettuceConnectionFactory connectionFactory) {
        RedisTemplate<String, Session> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        RedisSerializer stringSerializer = new StringRedisSerializer();
        // Only the key serializer is set, so values use RedisTemplate's default JDK serialization
        // and any Session stored here must be Serializable.
        redisTemplate.setKeySerializer(stringSerializer);
        return redisTemplate;
    }

    @Bean
    public RedisTemplate<String, AuthorizationInfo> shiroRealmRedisTemplate(LettuceConnectionFactory connectionFactory) {
        RedisTemplate<String, AuthorizationInfo> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        RedisSerializer stringSerializer = new StringRedisSerializer();
        // As with sessions, AuthorizationInfo values fall back to JDK serialization, and keys are
        // readable strings such as "shiro:authorization:" plus the key.
        redisTemplate.setKeySerializer(stringSerializer);
        return redisTemplate;
    }

    @Bean
    public RedisTemplate<String, String> tokenRedisTemplate(LettuceConnectionFactory connectionFactory) {
        RedisTemplate<String, String> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);

        RedisSerializer stringSerializer = new StringRedisSerializer();
        redisTemplate.setKeySerializer(stringSerializer);
        // Values are serialized as strings too, so a token written here reads back as the same
        // text and RedisTokenCacheManager can return it directly.
        redisTemplate.setValueSerializer(stringSerializer);
        return redisTemplate;
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(LettuceConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);

        RedisSerializer stringSerializer = new StringRedisSerializer();
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = jsonSerializer();

        redisTemplate.setKeySerializer(stringSerializer);
        // Plain values and hash values both use the same JSON serializer, so an object reads back
        // alike whether it was stored with opsForValue or opsForHash.
        redisTemplate.setValueSerializer(jackson2JsonRedisSerializer);
        redisTemplate.setHashKeySerializer(stringSerializer);
        redisTemplate.setHashValueSerializer(jackson2JsonRedisSerializer);

        // Called here so the template is initialized before it is returned; Spring also
        // initializes it as a bean.
        redisTemplate.afterPropertiesSet();
        return redisTemplate;
    }

    private Jackson2JsonRedisSerializer<Object> jsonSerializer() {
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer<>(Object.class);
        ObjectMapper om = new ObjectMapper();
        // ANY visibility lets Jackson read and write every field, private ones included, without
        // getters or setters.
        om.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // Non-final types carry their class name in the JSON, so values read back as their
        // concrete type rather than as maps. Only the program's own classes and the JDK's value and
        // collection types may be named.
        om.activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("net.torlevo.tech.")
                .allowIfSubType("java.util.").allowIfSubType("java.time.")
                .allowIfSubType("java.math.").allowIfSubType("java.sql.").allowIfSubTypeIsArray().build(),
                ObjectMapper.DefaultTyping.NON_FINAL);
        jackson2JsonRedisSerializer.setObjectMapper(om);
        return jackson2JsonRedisSerializer;
    }

}
