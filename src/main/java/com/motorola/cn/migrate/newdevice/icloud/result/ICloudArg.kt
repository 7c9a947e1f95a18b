package com.motorola.cn.migrate.newdevice.icloud.result

import android.text.TextUtils

/**
 * Immutable name/value pair; instances are made only through create.
 */
class ICloudArg private constructor(name: String, value: Any?) : IArg {
    private val m_name: String

    private val m_value: Any?

    /**
     * Tells if both objects have the same name and value.
     *
     * @param obj object to compare.
     * @return `true` if both objects are equals, otherwise `false`.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !is IArg) {
            return false
        }
        // Names must match exactly; a differing name makes the arguments unequal regardless of
        // value.
        if (obj.getName() != m_name) {
            return false
        }
        val value = obj.getValue()
        // Covers both values null as well as equal non-null values.
        return if (value == m_value) {
            // Equal values or both are null.
            true
        } else value != null && value == this.getValue()
    }

    override fun hashCode(): Int {
        // An empty name hashes to 0, the same as a name that contributes nothing, so equal
        // arguments still hash alike.
        val nameHash = if (TextUtils.isEmpty(m_name)) 0 else m_name.hashCode()
        if (m_value == null) {
            return nameHash
        }
        // With a null value only the name hash is used, matching equals where two null values
        // compare equal.
        return nameHash xor m_value.hashCode()
    }

    /**
     * Returns a [String] representation of this object.
     *
     * @return a string representation of this object.
     */
    override fun toString(): String {
        return this.javaClass.simpleName + "{" + m_name + " " + m_value + "}"
    }

    override fun getName(): String? {
        return m_name
    }

    override fun getValue(): Any? {
        return m_value
    }

    override fun hasValue(): Boolean {
        return m_value != null
    }

    override fun <T> getValue(cls: Class<T>): T? {
        if (hasValue(cls)) {
            // Reached only when the value is an instance of cls, so the cast cannot throw; a null
            // value yields null.
            return cls.cast(m_value)
        }
        return null
    }

    override fun <T> hasValue(cls: Class<T>?): Boolean {
        // A null value is never an instance of any class, so this is false for null values.
        return cls != null && cls.isInstance(m_value)
    }

    companion object {
        /**
         * Creates a new argument with a given name and a given value.
         *
         * @param name name to assign to the new argument.
         * @param value value to assign to the new argument.
         * @return the new argument.
         */
        fun create(name: String, value: Any?): ICloudArg {
            return ICloudArg(name, value)
        }
    }

    /**
     * Constructor, it assigns a given name and a given value.
     *
     * @param name name to assign to this new argument.
     * @param value value to assign to this new argument.
     */
    init {
        m_name = name
        m_value = value
    }
}
