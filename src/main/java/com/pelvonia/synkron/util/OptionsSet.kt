/*
 * Bit-flag set over an Int, where each option is itself an OptionsSet holding its bits. Insert ORs
 * bits in, containment tests with AND, and remove clears bits.
 */
package com.pelvonia.synkron.util

open class OptionsSet(private var rawValue: Int = 0) {

    constructor(options: List<OptionsSet>) : this() {
        options.forEach { insert(it) }
    }

    /**
     * True when every bit of member is set here; for example 0b0101 in 0b0111 is true.
     */
    operator fun contains(member: OptionsSet) = member.isSubset(this)

    fun insert(newMember: OptionsSet) {
        if (formIntersection(newMember) != newMember) {
            formUnion(newMember)
        }
    }

    fun remove(member: OptionsSet) {
        if (member in this) {
            // Clears member's bits: with 0b0111 and member 0b0101, xor gives 0b0010, and the AND
            // keeps 0b0010.
            rawValue = formIntersection(symmetricDifference(member)).rawValue
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is OptionsSet && this.rawValue == other.rawValue
    }

    // Symmetric difference
    private fun symmetricDifference(member: OptionsSet) =
        OptionsSet(this.rawValue xor member.rawValue)

    // Union
    private fun formUnion(newMember: OptionsSet) {
        rawValue = this.rawValue or newMember.rawValue
    }

    private fun isSubset(recordPermissions: OptionsSet) = formIntersection(recordPermissions) == this

    // Intersection
    private fun formIntersection(other: OptionsSet) =
        OptionsSet(this.rawValue and other.rawValue)

    override fun hashCode(): Int {
        return rawValue
    }

    fun value() = rawValue
}
