// Lightning beams: the texture tinted by the vertex colour, brightened towards white in the core.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main()
{
	vec4 c = texture2D(u_texture, v_texCoords);
	vec3 rgb = mix(v_color.rgb, vec3(1.0), c.r * c.a * 0.5);
	gl_FragColor = vec4(rgb, 1.0) * c.a * v_color.a;
}
